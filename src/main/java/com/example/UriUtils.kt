/*
 * Converts a file-scheme Uri with a non-null path to a File, and otherwise throws
 * IllegalArgumentException.
 */
package com.example

import android.net.Uri
import java.io.File

public fun Uri.toFile(): File {
    require(scheme == "file") { "Uri lacks 'file' scheme: $this" }
    val path = path
    requireNotNull(path) { "Uri path is null: $this" }
    return File(path)
}
