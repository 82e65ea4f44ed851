package com.welrovan.smart.android.beta.dytheme

import com.welrovan.smart.servers.ThemeServer
import java.io.File
import java.net.ServerSocket

/** Starts the local theme server on a free port of this machine and points the store's addresses at it. */
fun startLocalThemeServer(port: Int = ServerSocket(0).use { it.localPort }): ThemeServer {
    val server = ThemeServer(port, File("stubs/servers/data"))
    System.setProperty("dytheme.api.url", "http://127.0.0.1:$port${ThemeServer.API}")
    System.setProperty("dytheme.create.url", "http://127.0.0.1:$port${ThemeServer.API}")
    System.setProperty("dytheme.files.url", "http://127.0.0.1:$port/files")
    return server
}
