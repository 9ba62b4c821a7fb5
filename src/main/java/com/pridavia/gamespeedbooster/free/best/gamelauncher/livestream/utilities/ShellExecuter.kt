/*
 * Runs a command through Runtime.exec and gathers its standard output line by line, ending each
 * line with CRLF, but returns a single line early when SystemInformation.stringContains matches it
 * with "Hardware".
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import java.io.BufferedReader
import java.io.InputStreamReader

class ShellExecuter {
    fun Executer(
        command: String
    ): String {
        val output = StringBuffer()
        try {
            val p = Runtime.getRuntime().exec(command)
            val reader =
                BufferedReader(InputStreamReader(p.inputStream))
            // The first line is appended without being tested; each later line is tested right
            // after it is read, and a match is returned alone, without the text gathered so far.
            var line = reader.readLine()
            while (line != null) {
                output.append(line + "\r\n")
                line = reader.readLine()
                if (SystemInformation.stringContains(line, "Hardware")) {
                    reader.close()
                    p.waitFor()
                    return line
                }
            }
            reader.close()
            p.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
            output.append(e.message)
        }
        return output.toString()
    }
}
