package com.belnetia.teamin.model

import java.io.File

/** 文件上传: a file goes up as a multipart form and the answer is its fid. */
object apiUpload {

    fun uploadfile(file: File, type: Int): UploadFile<String> {
        val up = UploadFile("/file/upload", String::class.java)
        up.post { upload ->
            addPara("uid", cfg.userDat.uid)
            addPara("sid", cfg.userDat.sid)
            addPara("ssn", cfg.userDat.ssn)
            addPara("type", type)
            addFile("file", file, prog = upload.progressProc)
        }
        return up
    }
}
