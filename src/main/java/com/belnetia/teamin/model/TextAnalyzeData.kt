/*
 * Mutable holder of two string lists and one string map, all starting empty.
 */
package com.belnetia.teamin.model

class TextAnalyzeData (
        var users:ArrayList<String> = arrayListOf(),
        var uids:ArrayList<String> = arrayListOf(),
        var time:HashMap<String,String> = HashMap()
)
