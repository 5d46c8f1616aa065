/*
 * Empty shared parent ViewModel; both base screens' getViewModel require this type.
 */
package com.valnoria.base

import androidx.lifecycle.ViewModel

abstract class BaseViewModel: ViewModel() {
}
