/*
 * Mutable holder of a task's id and gid, both defaulting to empty strings.
 */
package com.belnetia.teamin.model

class TaskEditRes {
    var id: String = ""
    var gid: String = ""
}
