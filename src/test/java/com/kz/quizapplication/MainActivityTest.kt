package com.kz.quizapplication

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // Started from the manifest's launcher entry, as a phone's launcher would.
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun launchShowsFrontScreenAndCopiesDatabase() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frontView).visibility)
        assertEquals("Start", text(R.id.startBtn))
        assertNotNull(activity.findViewById(R.id.adView))
        assertTrue(activity.getDatabasePath("words_local").exists())
        assertEquals(10L, WordDatabase(activity).rowCount())
    }
}
