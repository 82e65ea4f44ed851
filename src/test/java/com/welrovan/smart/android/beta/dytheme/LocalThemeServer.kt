package com.welrovan.smart.android.beta.dytheme

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.provider.DatabaseHandler
import com.welrovan.smart.androidx.themepack.ThemeFactory
import com.welrovan.smart.servers.ThemeServer
import java.io.File
import java.net.ServerSocket
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Starts the local theme server on a free port of this machine and points the store's addresses at it. */
fun startLocalThemeServer(port: Int = ServerSocket(0).use { it.localPort }): ThemeServer {
    val server = ThemeServer(port, File("stubs/servers/data"))
    System.setProperty("dytheme.api.url", "http://127.0.0.1:$port${ThemeServer.API}")
    System.setProperty("dytheme.create.url", "http://127.0.0.1:$port${ThemeServer.API}")
    System.setProperty("dytheme.files.url", "http://127.0.0.1:$port/files")
    return server
}

/** A class rule: the local theme server (startLocalThemeServer) runs while the test class runs. */
class LocalThemeServerRule : ExternalResource() {
    lateinit var server: ThemeServer

    override fun before() {
        server = startLocalThemeServer()
    }

    override fun after() = server.stop()
}

/** Forgets the store's client, database, lists and loaded theme of an earlier test, and puts the device online. */
fun resetThemeStore(context: Context) {
    ApiService.apiService = null
    DyThemesDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    DatabaseHandler::class.java.getDeclaredField("singleton").apply { isAccessible = true }.run {
        (get(null) as DatabaseHandler?)?.close()
        set(null, null)
    }
    DyThemeRepository.getInstance().dispose(true)
    DyWallpaperRepository.getInstance().dispose(true)
    DynamicThemesActivity.hasInitializedBefore = false
    ThemeFactory.INSTANCE.javaClass.getDeclaredField("mValue").apply { isAccessible = true }.set(ThemeFactory.INSTANCE, null)
    ThemeFactory.get(context)
    setOnline(context, true)
}

fun setOnline(context: Context, online: Boolean) {
    val cm = context.getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, if (!online) null else ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    })
}
