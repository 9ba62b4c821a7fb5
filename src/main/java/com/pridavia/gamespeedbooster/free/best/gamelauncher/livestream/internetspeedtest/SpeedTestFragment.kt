/*
 * Runs an internet speed test inside a fragment. When the view is created it fetches the client's
 * location and the server list through ApiClient, then picks the closest server in a background
 * AsyncTask and shows it as the test target. Tapping start launches a worker thread that runs
 * ping, download and upload tests in that order; it polls each test object and sends live readings
 * to the gauge and text views through runOnUiThread. The fields nearestServer, servers, myInfo and
 * the final* results are shared between the network callbacks, the worker thread and the dialogs,
 * and nothing can start until nearestServer is set.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.internetspeedtest

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_speed_test.*
import kotlinx.android.synthetic.main.server_dialog_layout.*
import java.text.DecimalFormat
import java.util.Locale

class SpeedTestFragment : Fragment() {

    /**
     * Target of the test. It stays null until FindClosesServer finishes or the user picks a server
     * in ServerDialogs, and while it is null startTest and changeServer do nothing.
     */
    private var nearestServer: Server? = null
    /**
     * These three results are written on the UI thread at the end of each test and read by
     * showResults. startTest does not clear them, so a value that is not overwritten carries over
     * from the previous run.
     */
    private var finalDownSpeed: Float = 0f
    private var finalUpSpeed: Float = 0f
    private var finalPing: Float = 0f
    /**
     * Shows up to two decimals with no trailing zeros: 3.14159 formats as "3.14" and 5.0 as "5".
     */
    private val dec = DecimalFormat("#.##")
    /**
     * Holds the Wi-Fi SSID or the operator name, and FindClosesServer compares it with sponsor
     * names to break distance ties.
     */
    private var networkName: String = ""

    var shouldAnimate = false
    /**
     * Replaced whole by the server list response. FindClosesServer indexes into it, and the
     * ServerDialogs search filters it.
     */
    var servers: List<Server> = ArrayList()
    private var findNearestServer: FindClosesServer? = null
    private var myInfo: Client? = null
    /**
     * The worker thread in startTest sets and clears this flag. While it is true it blocks a
     * second start and the server picker.
     */
    var speedTestRunning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_speed_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mContext = requireContext()

        // Check for network connectivity
        if (Global.isNetworkAvailable(mContext)) {
            // Starts the chain client info, then servers, then the nearest-server search. With no
            // network nothing is fetched, so nearestServer stays null and the start and
            // change-server taps have no effect.
            getClientInfo()
            networkName = getNetworkName()
            networkType.text = getNetworkType() + " " + networkName
        }

        // Start test
        tapToStartTextView.setOnClickListener {
            startTest(it)
        }

        // Change the server
        linearLayout_change_server.setOnClickListener {
            changeServer(it)
        }
    }

    /**
     * The tapped view is disabled for the whole run and re-enabled on the UI thread once all three
     * tests end. The value fields are zeroed first, so each run starts from "0" / "0.0".
     */
    fun startTest(mView: View) {

        if (nearestServer == null)
            return

        if (speedTestRunning)
            return

        mView.isEnabled = false
        shouldAnimate = false

        tapToStartTextView.visibility = View.GONE
        pingValueTextView.text = "0"
        downloadValueTextView.text = "0.0"
        uploadValueTextView.text = "0.0"
        serverInfoText.visibility = View.GONE

        // The tests block in polling loops with Thread.sleep, so they run off the main thread, and
        // every view update goes back through runOnUiThread.
        Thread(Runnable {
            speedTestRunning = true
            startTestSequence()
            speedTestRunning = false
            // activity is null once the fragment is detached, and null != false is true, so a
            // detached or finishing host skips all remaining UI work. The same check guards every
            // test below.
            if (activity?.isFinishing != false) {
                return@Runnable
            }
            // This block is posted after the last result-writing block of uploadSpeedTest. The
            // main thread runs those assignments first, so showResults reads the final values.
            activity?.runOnUiThread {
                mView.isEnabled = true
                shouldAnimate = true
                resetLayout()
                serverInfoText.visibility = View.VISIBLE

                showResults()
            }
        }).start()
    }

    @SuppressLint("SetTextI18n")
    fun resetLayout() {
        tapToStartTextView.visibility = View.VISIBLE
        pointerSpeedometer.setProgress(0f)
    }

    /**
     * Each test checks the host state at its top, so after an early return from one test the later
     * ones return at once too.
     */
    fun startTestSequence() {
        pingTest()
        downloadSpeedTest()
        uploadSpeedTest()
    }

    private fun pingTest() {

        if (activity?.isFinishing != false)
            return

        // Drops the port text so PingTest gets the bare host: "host:8080" becomes "host".
        val serverUri = nearestServer!!.hostUrl.replace(":8080", "")
        val pingTest = PingTest(serverUri, 6)
        pingTest.start()

        activity?.runOnUiThread {
            blinkAnimation(pingTestLayout)
        }

        // Polls every 100 ms until PingTest reports it is finished, showing the current round-trip
        // time each time.
        while (true) {

            if (pingTest.isFinished() == true) {
                break
            }

            if (activity?.isFinishing != false)
                return

            activity?.runOnUiThread {
                val rtt = pingTest.instantRtt.toFloat()
                // The gauge needle is capped at 60. An RTT of 75.4 ms puts the needle at 60, while
                // the gauge text and the value field still read 75.4.
                if (rtt.toInt() > 60) {
                    pointerSpeedometer.setProgress(60f)
                } else {
                    pointerSpeedometer.setProgress(rtt)
                }

                pointerSpeedometer.setprogresstext(rtt.toString(), "ms")

                pingValueTextView.text = "${dec.format(rtt)}"
            }
            Thread.sleep(100)
        }

        if (activity?.isFinishing == false) {
            activity?.runOnUiThread {
                // A zero average leaves the value field showing the last instant RTT and leaves
                // finalPing at its previous value.
                if (pingTest.avgRtt != 0.0) {
                    pingValueTextView.text = "${dec.format(pingTest.avgRtt)}"
                    finalPing = pingTest.avgRtt.toFloat()
                }

                pointerSpeedometer.setProgress(0f)
                pointerSpeedometer.setprogresstext("", "")

                pingTestLayout.clearAnimation()
            }
            // This pause keeps the final ping visible before the download test takes over the
            // gauge.
            Thread.sleep(1500)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun downloadSpeedTest() {

        if (activity?.isFinishing != false)
            return

        // The download URL is the upload URL with its last path segment removed
        val httpUrl = nearestServer!!.uploadUrl
        val pathSegments = httpUrl.split("/")
        val downloadUrl = httpUrl.replace(pathSegments[pathSegments.size -1], "")

        val downloadTest = HttpDownloadTest(downloadUrl)
        downloadTest.start()
        activity?.runOnUiThread {
            blinkAnimation(downloadTestLayout)
        }
        while (true) {
            // Same polling pattern as the ping test, but the gauge is not capped and shows the
            // instant rate in Mbps.
            if (downloadTest.isFinished() == true) {
                break
            }

            if (activity?.isFinishing != false)
                return

            activity?.runOnUiThread {
                val instantDownSpeed = downloadTest.instantDownloadRate.toFloat()
                pointerSpeedometer.setProgress(instantDownSpeed)
                pointerSpeedometer.setprogresstext(instantDownSpeed.toString(), "Mbps")

                downloadValueTextView.text = "${dec.format(instantDownSpeed)}"
            }
            Thread.sleep(100)
        }

        if (activity?.isFinishing == false) {
            activity?.runOnUiThread {
                pointerSpeedometer.setProgress(0f)
                pointerSpeedometer.setprogresstext("", "")

                downloadValueTextView.text = "${dec.format(downloadTest.finalDownloadRate)}"

                downloadTestLayout.clearAnimation()

                // finalDownSpeed is set from the same rate shown in the value field, so the
                // results dialog matches the screen.
                finalDownSpeed = downloadTest.finalDownloadRate.toFloat()
            }
            // This pause keeps the download result visible before the upload test resets the
            // gauge.
            Thread.sleep(1500)
        }

    }

    @SuppressLint("SetTextI18n")
    private fun uploadSpeedTest() {

        if (activity?.isFinishing != false)
            return

        // The upload test posts to the server's uploadUrl as is, while the download test used the
        // parent path derived above.
        val uploadTest = HttpUploadTest(nearestServer!!.uploadUrl)
        uploadTest.start()

        activity?.runOnUiThread {
            blinkAnimation(uploadTestLayout)
        }

        while (true) {
            if (uploadTest.isFinished()) {
                break
            }

            if (activity?.isFinishing != false)
                return

            activity?.runOnUiThread {
                val instantUpSpeed = uploadTest.getInstantUploadRate().toFloat()
                pointerSpeedometer.setProgress(instantUpSpeed)
                pointerSpeedometer.setprogresstext(instantUpSpeed.toString(), "Mbps")
                uploadValueTextView.text = "${dec.format(instantUpSpeed)}"
            }
            // Polls at 75 ms, slightly faster than the other two tests.
            Thread.sleep(75)
        }

        // Unlike the other two tests there is no pause here. The worker thread goes straight on to
        // reset the layout and open the results dialog.
        if (activity?.isFinishing == false) {
            activity?.runOnUiThread {
                pointerSpeedometer.setProgress(0f)
                pointerSpeedometer.setprogresstext("", "")

                uploadValueTextView.text = "${dec.format(uploadTest.finalUploadRate)}"
                uploadTestLayout.clearAnimation()

                finalUpSpeed = uploadTest.finalUploadRate.toFloat()
            }
        }

    }

    private fun blinkAnimation(viewToAnimate: View) {
        // The view fades between alpha 0.5 and 0 every 500 ms, back and forth without end. Each
        // test stops it with clearAnimation when it finishes.
        val animation: Animation = AlphaAnimation(0.5f, 0.0f)
        animation.duration = 500
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        viewToAnimate.startAnimation(animation)
    }

    @SuppressLint("SetTextI18n")
    fun showResults() {
        // The dialog has a transparent window background and fills the screen width. It reads the
        // three final* fields, so it must run after the tests' UI blocks have executed.
        val dialog = Dialog(requireContext())
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.result_dialog)
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        val resultpingValue: TextView = dialog.findViewById(R.id.resultpingValue)
        resultpingValue.text = "${dec.format(finalPing)}"

        val resultDownloadValue: TextView = dialog.findViewById(R.id.resultDownloadValue)
        resultDownloadValue.text = "${dec.format(finalDownSpeed)}"

        val resultUploadValue: TextView = dialog.findViewById(R.id.resultUploadValue)
        resultUploadValue.text = "${dec.format(finalUpSpeed)}"

        dialog.show()
    }

    /**
     * Either refreshes the header for a server already chosen, or shows the "find server" prompt
     * and starts the asynchronous lookup. The lookup's callbacks run on the main thread.
     */
    private fun getClientInfo() {

        if (nearestServer != null) {
            populateNearestServer()
        } else {
            serverName.text = getString(R.string.find_server)
            // Removes the underline that populateNearestServer adds while the search is in
            // progress.
            serverName.paintFlags = 0
            serverInfoText.visibility = View.GONE

            // onNext stores the client whose latitude and longitude FindClosesServer and
            // ServerDialogs later dereference with !!. The server list is requested only from
            // onComplete, so myInfo is set first when the response carries a client.
            ApiClient.getClient().getClientInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<Responses.ClientResponse>() {
                    val TAG = "ClientInfo"

                    override fun onComplete() {
                        getServers()
                    }

                    override fun onNext(t: Responses.ClientResponse) {
                        myInfo = t.client
                    }

                    // Errors are only logged and the chain stops here, so no server list is
                    // fetched and nearestServer stays null.
                    override fun onError(e: Throwable) {
                        Log.e(TAG, "Error : ${e.message}")
                    }

                })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun populateNearestServer() {
        try {
            serverName.text = nearestServer?.sponsorName
            serverName.paintFlags = serverName.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            serverLocationText.text = nearestServer?.serverLocation

            serverInfoText.visibility = View.VISIBLE
            serverLocationText.visibility = View.VISIBLE

            serverName.setTextColor(Color.parseColor("#00bbf3"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getServers() {
        ApiClient.getClient().getServers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<Responses.ServerResponse>() {
                val TAG = "ServersInfo"

                // Starts the nearest-server search only after the full list has arrived in
                // servers.
                override fun onComplete() {
                    findNearestServer = FindClosesServer()
                    findNearestServer?.execute()
                }

                override fun onNext(t: Responses.ServerResponse) {
                    servers = t.servers
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "Error : ${e.message}")
                }

            })
    }

    /**
     * Returns the Wi-Fi SSID when the Wi-Fi interface is connected, otherwise the SIM operator
     * name. It returns an empty string when there is no active connection or no usable activity.
     */
    private fun getNetworkName(): String {
        if (activity == null || requireActivity().isFinishing) {
            return ""
        }

        val connManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connManager.activeNetworkInfo
        var networkName = ""
        if (info != null && info.isConnected) {
            // Checks the Wi-Fi interface specifically, so any other connected transport falls back
            // to the telephony operator name.
            val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
            if (networkInfo.getState() === NetworkInfo.State.CONNECTED) {
                val wifiManager = requireActivity().applicationContext
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager

                val wifiInfo = wifiManager.connectionInfo

                networkName = wifiInfo.ssid
            } else {
                val tm = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                networkName = tm.getNetworkOperatorName()
            }
        }

        return networkName
    }

    /**
     * Returns "Wifi" for a connected Wi-Fi interface, otherwise maps the telephony network type to
     * "2G", "3G" or "LTE".
     */
    private fun getNetworkType(): String {
        if (activity == null || requireActivity().isFinishing) {
            return ""
        }

        val connManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connManager.activeNetworkInfo
        // Stays "UNKNOWN" when there is no connection or when the mobile type matches no branch
        // below.
        var networkType = "UNKNOWN"
        if (info != null && info.isConnected) {
            val networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!
            if (networkInfo.getState() === NetworkInfo.State.CONNECTED) {
                return "Wifi"
            }

            val tm = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            when (tm.networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_IDEN -> networkType = "2G"

                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EHRPD -> networkType = "3G"

                TelephonyManager.NETWORK_TYPE_LTE -> networkType = "LTE"
            }
        }
        return networkType
    }

    /**
     * Opens the picker only when a server has been chosen, the list is not empty and no test is
     * running.
     */
    fun changeServer(mView: View) {
        if (nearestServer != null && servers.any() && !speedTestRunning) {
            val mContext = requireContext()
            val mdialog = ServerDialogs(mContext)
            mdialog.show()
        }
    }

    /**
     * Picks the server closest to the client and returns its index, or -1 when cancelled.
     * onPostExecute then applies it on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    inner class FindClosesServer : AsyncTask<Void, Void, Int>() {

        /**
         * Location.distanceTo gives metres. For example, with servers at 12 km, 5 km and 5 km,
         * index 1 wins unless the third server's sponsor name matches the network name, in which
         * case index 2 wins.
         */
        override fun doInBackground(vararg p0: Void?): Int {

            val srcLocation = Location("Source")
            srcLocation.latitude = myInfo!!.latitude
            srcLocation.longitude = myInfo!!.longitude

            val firstDestLoc = Location("Dest")
            firstDestLoc.latitude = servers[0].latitude
            firstDestLoc.longitude = servers[0].longitude

            var minDistance = srcLocation.distanceTo(firstDestLoc)
            var index = 0

            val lastServerIndex = servers.size - 1
            // Index 0 seeds the minimum, so the loop starts at 1 and runs to the last server. With a
            // single server the range is empty and index stays 0; an empty list throws at servers[0].
            for (i in 1..lastServerIndex) {

                val server = servers[i]
                val destLocation = Location("Dest")
                destLocation.latitude = server.latitude
                destLocation.longitude = server.longitude

                val distance = srcLocation.distanceTo(destLocation)
                if (distance < minDistance) {
                    minDistance = distance
                    index = i
                } else if (distance == minDistance) {

                    // On equal distance, prefer a server whose sponsor name matches the network name
                    val parts = server.sponsorName.split(" ")
                    // A single word of the sponsor name found inside the network name, ignoring
                    // case, moves the choice to this server. For example, sponsor "Acme Telecom"
                    // and network "acme-5g" match on "acme".
                    for (part in parts) {
                        if (networkName.lowercase(Locale.getDefault()).contains(part.lowercase(Locale.getDefault()))) {
                            minDistance = distance
                            index = i
                        }
                    }
                }

                // Cancellation is checked after each server, so a cancelled task stops partway
                // through and reports -1.
                if (isCancelled) {
                    return -1
                }

            }

            return index
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)

            // -1 means the task was cancelled and leaves the current choice alone. Any other index
            // replaces nearestServer, refreshes the header and drops the task reference.
            if (result!! > -1) {
                findNearestServer = null
                nearestServer = servers[result]
                populateNearestServer()
            }

        }
    }

    /**
     * Server picker dialog. It lists every server with its distance from the client's position and
     * marks the current choice. A selection becomes nearestServer.
     */
    inner class ServerDialogs(private val mContext: Context) : AppCompatDialog(mContext),
        ServerListAdapter.ServerSelectionListener {
        var mServerListAdapter: ServerListAdapter? = null
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            setContentView(R.layout.server_dialog_layout)
            // The client's position is passed to the adapter along with the list and the current
            // server.
            val srcLocation = Location("Source")
            srcLocation.latitude = myInfo!!.latitude
            srcLocation.longitude = myInfo!!.longitude

            mServerListAdapter = ServerListAdapter(mContext, servers, nearestServer!!, srcLocation)
            mServerListAdapter?.setOnServerSelectionListener(this)
            serverRecyclerView.adapter = mServerListAdapter

            //search function
            val userInput = findViewById<EditText>(R.id.userInput)!!
            userInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Clearing the field restores the full list. The match ignores case.
                    if (s.isEmpty()) {
                        mServerListAdapter?.updateList(servers)
                    } else {
                        // Each change filters the full servers list again rather than the previous
                        // result, so deleting characters widens the match.
                        val temp = ArrayList<Server>()
                        for (server in servers) {
                            if (server.sponsorName.lowercase(Locale.getDefault())
                                    .contains(s, true)
                            ) {
                                temp.add(server)
                            }
                        }
                        //update recyclerview
                        mServerListAdapter?.updateList(temp)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        /**
         * The picked server replaces the nearest one for the next run. The header is refreshed
         * before the dialog closes.
         */
        override fun onServerSelect(serverSelected: Server) {
            nearestServer = serverSelected
            populateNearestServer()
            dismiss()
        }
    }
}
