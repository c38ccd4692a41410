/*
 * Base activity whose init runs the initView hook that subclasses override.
 */
package com.belnetia.teamin.actvity

import com.belnetia.teamin.customView.ActCompat

open class SysActivity:ActCompat(){
	fun init(){
		initView()
	}

	protected open fun initView(){

	}


}
