package com.belnetia.teamin.model

/**
 * 分页获取的数据，isOld 为 0 时当前数据为 datMax，否则为 datMin
 */
class PullListData<T>(val isOld: Long, val first: Boolean,val datMin:T?,val datMax:T?) {
      fun currentDat():T?{
          // Any nonzero isOld selects datMin; either side may be null.
          return  if(isOld==0L)datMax else datMin
      }

}
