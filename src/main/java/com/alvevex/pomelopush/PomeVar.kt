/*
 * Persists a single PomeVar as JSON in pome.dat: setting info writes the file, and reading info
 * loads it once when nothing is cached.
 */
package com.alvevex.pomelopush

import java.io.File
import rxaa.df.Json
import rxaa.df.df
import rxaa.df.plus
import rxaa.df.readAllText

class PomeVar {

    public var uid: String = ""


    var app_key = ""
    var app_id = ""

    companion object {

        fun infoFile(): File {
            return df.getInnerFileDir() + "/pome.dat"
        }

        @get:Synchronized
        @set:Synchronized
        @JvmStatic
        public var info: PomeVar? = null
            set(v) {
                field = v
                // Setting null clears only the cached copy; the file stays, so the next read
                // reloads it.
                if (v != null) {
                    infoFile().writeText(Json.objToJson(v))
                }
            }
            get() {
                if (field == null && infoFile().exists()) {
                    field =  Json.jsonToObj(infoFile().readAllText(), PomeVar())
                }
                return field
            }

    }


}
