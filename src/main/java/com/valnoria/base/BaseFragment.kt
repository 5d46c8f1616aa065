/*
 * Base class for fragments. onCreateView inflates getLayoutId without attaching it. onViewCreated
 * calls the setStatusBar hook only while a context is present, then calls onInit. Each lifecycle
 * step is logged under the "lifecycle" tag with the concrete class name, and onPause also hides
 * the soft keyboard.
 */
package com.valnoria.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.valnoria.viewmodel.ViewModelProviders

abstract class BaseFragment: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i("lifecycle","onCreateView-"+this.javaClass.simpleName)
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("lifecycle","onViewCreated-"+this.javaClass.simpleName)
        context?.let {
            setStatusBar()
        }
        // onInit runs after the view exists, so subclasses can look up their views in it.
        onInit(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        //离开页面时隐藏软键盘
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS hides the keyboard unless it was explicitly forced open.
        imm.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        Log.i("lifecycle","onPause-"+this.javaClass.simpleName)
    }

    override fun onStop() {
        super.onStop()
        Log.i("lifecycle","onStop-"+this.javaClass.simpleName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("lifecycle","onDestroyView-"+this.javaClass.simpleName)
    }

    override fun onDestroy() {
        Log.i("lifecycle","onDestroy-"+this.javaClass.simpleName)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Log.i("lifecycle","onResume-"+this.javaClass.simpleName)
    }

    inline fun <reified V: BaseViewModel> getViewModel():V{
        return ViewModelProviders.of(this).get(V::class.java)
    }

    /**
     * Empty by default; subclasses override it to style the status bar.
     */
    open fun setStatusBar() {
    }

    abstract fun getLayoutId(): Int

    abstract fun onInit(savedInstanceState: Bundle?)

}
