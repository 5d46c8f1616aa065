/*
 * Opens a screen titled with the choose_chair_man string and places a ContactFragment in its
 * fmlChairManAct container.
 */
package com.valnoria.view.contact

import android.os.Bundle
import com.valnoria.R
import com.valnoria.base.BaseActivity

class ChairManActivity : BaseActivity() {


    override val layoutId: Int = R.layout.activity_chair_man

    /**
     * Lazy because getString needs the activity's resources, which are not ready when the instance
     * is constructed.
     */
    override val titleName: String by lazy {
        getString(R.string.choose_chair_man)
    }

    /**
     * Created with the activity, so each new instance brings a fresh fragment.
     */
    private val contactFragment = ContactFragment()


    override fun onInit(savedInstanceState: Bundle?) {
        // Replace, so a fragment restored after recreation gives way to this instance's one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fmlChairManAct, contactFragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chair_man)
    }


}
