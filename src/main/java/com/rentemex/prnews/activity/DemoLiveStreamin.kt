/*
 * Opens a screen that starts playing one fixed HLS stream URL in a VideoView as soon as it is
 * created, with a MediaController attached for play, pause and seek controls.
 */
package com.rentemex.prnews.activity

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.MediaController
import android.widget.VideoView

import com.rentemex.prnews.R

class DemoLiveStreamin : AppCompatActivity() {

    lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_live_streamin)

        playLiveStream()
    }

    private fun playLiveStream() {
        videoView = findViewById(R.id.VideoView) as VideoView
        // An .m3u8 playlist, which the platform media player behind VideoView streams as HLS.
        val path = "https://live.stream.example/channel/channel.stream/index.m3u8"
        videoView.setVideoURI(Uri.parse(path))
        val mediaController = MediaController(this)
        videoView.setMediaController(mediaController)
        // Focus lets the attached MediaController receive key events.
        videoView.requestFocus()
        videoView.start()
    }
}
