@file:JvmName("MemberInfoActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context

import com.pelsazo.zzb.bean.PeopleInfo

import rxaa.df.ActivityEx

/**
 *联系人详情
 */
fun Context?._MemberInfoActivity(user: PeopleInfo) = ActivityEx.newIntent<MemberInfoActivity>(this,
    {
      // this.user is the receiver's field, and the right side is the parameter passed in.
      this.user=user
  })
