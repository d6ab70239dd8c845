/*
 * Robolectric tests of the CommonWebView channel and its screens. open() sends "open" with type
 * "0", takes the intent started for a result and builds X5WebViewActivity from it. The tests then
 * reach the page's system WebView through its shadow to check the loaded URL, call the registered
 * JavascriptBridge as page script would, or drive the chrome client's file chooser. Results go
 * back with receiveResult. The last test builds the file preview screen on its own and checks
 * sharing and closing.
 */
package com.lannotor.skycreation

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.briteza.flutter_common_webview.R
import com.briteza.flutter_common_webview.webview.CustomWebView
import com.briteza.flutter_common_webview.webview.JavascriptBridge
import com.briteza.flutter_common_webview.webview.WebViewConstants.JAVASCRIPT_BRIDGE_NAME
import com.briteza.flutter_common_webview.webview.X5TbsReadFileActivity
import com.briteza.flutter_common_webview.webview.X5WebViewActivity
import com.briteza.flutter_common_webview.webview.X5WebViewConstants.TAG
import com.briteza.flutter_common_webview.webview.X5WebViewConstants.URL_KEY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebViewPluginTest {
    private val app = launch()
    /**
     * A local page written under external storage, loaded through a file URL.
     */
    private val url = "file://" + file("Download/page.html", "<html><body>page</body></html>").path

    /** Opens the page as the Dart side does; answers the call, the started intent and the page's screen. */
    private fun open(): Triple<Reply, Intent, X5WebViewActivity> {
        val reply = app.call("CommonWebView", "open", mapOf("url" to url, "type" to "0"))
        // Started for a result, so the page's result can later answer the pending open call.
        val started = shadowOf(app).nextStartedActivityForResult.intent
        return Triple(reply, started, Robolectric.buildActivity(X5WebViewActivity::class.java, started).setup().get())
    }

    /**
     * The cast expects CustomWebView's view to be the platform WebView, whose shadow records
     * loaded URLs, JavaScript interfaces and the chrome client.
     */
    private fun systemView(page: Activity) = page.findViewById<CustomWebView>(R.id.webview)!!.view as WebView

    @Test
    fun `open type 0 loads the page in X5WebViewActivity, and closeWeb closes it and answers true`() {
        val (reply, started, page) = open()
        assertEquals(url, shadowOf(systemView(page)).lastLoadedUrl)
        val bridge = shadowOf(systemView(page)).getJavascriptInterface(JAVASCRIPT_BRIDGE_NAME) as JavascriptBridge
        // The message is JSON naming the bridge method, as page script sends it.
        bridge.closeWeb("""{"bridgeName":"closeWeb"}""")
        assertTrue(page.isFinishing)
        // Passing the closed page's result to the app is what answers the open call with true.
        shadowOf(app).receiveResult(started, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals(true, reply.await().value)
    }

    @Test
    fun `openFinanceApp opens the deep link`() {
        val page = open().third
        val bridge = shadowOf(systemView(page)).getJavascriptInterface(JAVASCRIPT_BRIDGE_NAME) as JavascriptBridge
        bridge.openFinanceApp("""{"bridgeName":"openFinanceApp","data":{"url":"uqt://pay","name":"app","downUrl":"https://download.test"}}""")
        val opened = shadowOf(page).nextStartedActivityForResult
        assertEquals(Uri.parse("uqt://pay"), opened.intent.data)
        // The bridge starts the deep link for a result with this request code.
        assertEquals(40, opened.requestCode)
    }

    @Test
    fun `a file chosen for the page reaches it`() {
        val page = open().third
        var chosen: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
        }
        // Opens the chooser as the page would; the lambda stands in for the page's callback and
        // keeps whatever it receives.
        shadowOf(systemView(page)).webChromeClient!!.onShowFileChooser(systemView(page), { chosen = it }, params)
        val chooser = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // The screen passes this result on to the web view, which hands the single URI to the
        // page's callback.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(listOf(photo), chosen?.toList())
    }

    @Test
    fun `the file preview shows its file with read storage alone, shares it and closes from its back button`() {
        // Android 13 and later never grant write storage.
        grant(READ_EXTERNAL_STORAGE)
        val report = file("Download/report.pdf", "report")
        val intent = Intent(app, X5TbsReadFileActivity::class.java).putExtra(URL_KEY, report.path)
        val screen = Robolectric.buildActivity(X5TbsReadFileActivity::class.java, intent).setup().get()
        // The screen logs the path it was given, under TAG.
        assertTrue(ShadowLog.getLogsForTag(TAG).any { it.msg == "read file url = ${report.path}" })
        screen.findViewById<View>(R.id.tv_share)!!.performClick()
        val share = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val stream = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("report", app.contentResolver.openInputStream(stream)!!.use { it.reader().readText() })
        val back = screen.findViewById<TextView>(R.id.iv_back)!!
        // The back control is a TextView with this label, and a click finishes the screen.
        assertEquals("返回", back.text.toString())
        back.performClick()
        assertTrue(screen.isFinishing)
    }
}
