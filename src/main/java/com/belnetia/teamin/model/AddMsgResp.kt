/*
 * Holds an _id string and a TextAnalyzeData, both defaulting to empty values.
 */
package com.belnetia.teamin.model

class AddMsgResp(var _id: String = "", var ana: TextAnalyzeData = TextAnalyzeData())
