@file:JvmName("MemberActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context

import rxaa.df.ActivityEx

/**
 *成员
 */
fun Context?._MemberActivity() = ActivityEx.newIntent<MemberActivity>(this,
    {
  })
