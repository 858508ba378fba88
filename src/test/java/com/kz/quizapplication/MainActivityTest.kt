/*
 * Robolectric tests that launch MainActivity from its launcher intent and check its screens,
 * scoring and saved state against the noun table, which they read directly from WordDatabase. Each
 * test calls start() before answer() or tap(), because both find the question on screen by its
 * picture title. tap() marks a button, and next() advances the paused main looper by one second;
 * that is when the answer is stored and the next question is shown. tally() and sum() read back
 * the stored counter (times asked) and answerCounter (times answered right).
 */
package com.kz.quizapplication

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * This is a getter, not a stored value, so after controller.recreate() it returns the new
     * activity.
     */
    private val activity get() = controller.get()
    private val buttons = listOf(R.id.number1Btn, R.id.number2Btn, R.id.number3Btn, R.id.number4Btn)

    @Before
    fun launch() {
        // Started from the manifest's launcher entry, as a phone's launcher would.
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // setup() runs create, start and resume and makes the window visible, so the views are
        // ready when each test begins.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private val words by lazy { WordDatabase(activity) }

    private fun database() = words.readableDatabase

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** id, word, counter and answerCounter of the question on screen, found by the title under its picture. */
    private fun question(): List<String> = database().rawQuery(
            "select id, word, counter, answerCounter from noun where title = ?",
            arrayOf(text(R.id.picTitle).removePrefix("Title: "))).use { it.moveToFirst(); List(4) { i -> it.getString(i) } }

    /**
     * Index 1 of question() is the word, which is also the text of the right button.
     */
    private fun answer() = question()[1]

    /**
     * Adds up the column over every row; the tests use it for totals after scores have been added
     * to all rows.
     */
    private fun sum(column: String) = database().rawQuery("select sum($column) from noun", null)
            .use { it.moveToFirst(); it.getInt(0) }

    /**
     * After a right answer both values grow by one; after a wrong one only counter grows.
     */
    private fun tally(word: String): Pair<Int, Int> = database().rawQuery(
            "select counter, answerCounter from noun where word = ?", arrayOf(word))
            .use { it.moveToFirst(); Pair(it.getInt(0), it.getInt(1)) }

    private fun start() {
        activity.findViewById<Button>(R.id.startBtn).performClick()
        // Runs the work posted by the click, so the first question is on screen before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the second that an answer stays on screen pass. */
    private fun next() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Taps the button showing the answer, or another one; returns the tapped button. */
    private fun tap(right: Boolean): Button {
        val word = answer()
        // With right = false, this takes the first button in list order whose text differs from
        // the answer.
        val button = buttons.map { activity.findViewById<Button>(it) }.first { (it.text == word) == right }
        button.performClick()
        return button
    }

    @Test
    fun launchShowsFrontScreenAndCopiesDatabase() {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frontView).visibility)
        assertEquals("Start", text(R.id.startBtn))
        assertNotNull(activity.findViewById(R.id.adView))
        assertTrue(activity.getDatabasePath("words_local").exists())
        // The copied database holds ten nouns; the score loops below add a score to each id from 0
        // to 9.
        assertEquals(10L, words.rowCount())
    }

    @Test
    fun startShowsQuestionWithFourWords() {
        start()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.frontView).visibility)
        val shown = buttons.map { text(it) }
        // The four buttons show distinct words, one of them the answer, and with no scores stored
        // the accuracy reads 0.0%.
        assertEquals(4, shown.toSet().size)
        assertTrue(answer() in shown)
        assertEquals("accuracy: 0.0%", text(R.id.accuracy))
        assertTrue(text(R.id.author).startsWith("Author: "))
        assertEquals("Original picture url", text(R.id.picOriginal))
        assertNotNull(activity.findViewById<ImageView>(R.id.imageView).drawable)
    }

    @Test
    fun rightAndWrongAnswersAreMarkedAndStored() {
        start()
        val right = answer()
        val chosen = tap(right = true)
        // A second tap on the marked button must not change its text or its score.
        chosen.performClick()
        assertEquals("Correct", chosen.text.toString())
        assertEquals(Color.CYAN, (chosen.background as ColorDrawable).color)
        assertTrue(buttons.map { activity.findViewById<Button>(it) }.filter { it !== chosen }.none { it.isEnabled })
        // The main thread is free while the result stays on screen; a second tap scores nothing more.
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing is stored until the second has passed.
        assertEquals(Pair(0, 0), tally(right))
        next()
        assertEquals(Pair(1, 1), tally(right))
        assertEquals(1, sum("counter"))
        // The next question replaces the previous fragment rather than adding another one.
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.mainFragmentView).childCount)

        val wrong = answer()
        val missed = tap(right = false)
        // A wrong button shows "False:" followed by the right word, not the word that was tapped.
        assertEquals("False:$wrong", missed.text.toString())
        assertEquals(Color.MAGENTA, (missed.background as ColorDrawable).color)
        next()
        assertEquals(Pair(1, 0), tally(wrong))
    }

    @Test
    fun accuracyIsShownFromTheTally() {
        // Each of the ten rows gets counter 2 and answerCounter 1, so totals of 20 and 10 give 10
        // / 20 = 50.0%.
        for (id in 0 until 10) words.addScore(id, 2, 1)
        start()
        assertEquals("accuracy: 50.0%", text(R.id.accuracy))
    }

    @Test
    fun poolIsRebuiltAfterSevenQuestions() {
        start()
        val asked = mutableListOf<String>()
        repeat(9) {
            asked += answer()
            // Answers alternate right, wrong, right, and so on, starting with a right one.
            tap(right = it % 2 == 0)
            next()
        }
        // The first seven questions never repeat a word; the eighth and ninth come from a rebuilt
        // pool.
        assertEquals(7, asked.take(7).toSet().size)
        // Every asking is stored once, right or wrong, so a word asked twice has counter 2.
        assertEquals(asked.groupingBy { it }.eachCount(), asked.toSet().associateWith { tally(it).first })
        assertTrue(answer() in buttons.map { text(it) })
    }

    @Test
    fun answerAfterRecreateIsStoredForItsWord() {
        for (id in 0 until 10) words.addScore(id, 2, 1)
        start()
        val word = answer()
        tap(right = false)
        // Recreated within the second: the pending answer is dropped and the question is asked again.
        controller.recreate()
        next()
        assertEquals(word, answer())
        tap(right = true)
        next()
        // Only the answer given after recreate counts: 2 + 1 times asked and 1 + 1 times right,
        // with totals of 20 + 1 and 10 + 1.
        assertEquals(Pair(3, 2), tally(word))
        assertEquals(Pair(21, 11), Pair(sum("counter"), sum("answerCounter")))
    }

    @Test
    fun resetScoreClearsEveryTally() {
        for (id in 0 until 10) words.addScore(id, 3, 2)
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        val menu = PopupMenu(activity, activity.findViewById(R.id.startBtn)).menu
        activity.onCreateOptionsMenu(menu)
        val reset = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == "Reset score" }
        assertTrue(activity.onOptionsItemSelected(reset))
        assertEquals("complete", ShadowToast.getTextOfLatestToast())
        // The reset zeroes both columns in every row, starting from totals of 30 and 20.
        assertEquals(Pair(0, 0), Pair(sum("counter"), sum("answerCounter")))
    }

    @Test
    fun countersSurviveAParcel() {
        start()
        tap(right = true)
        next()
        // This is read after next(), so it is the question now on screen, not the one just
        // answered.
        val asked = question()

        val parcel = Parcel.obtain()
        activity.writeToParcel(parcel, 0)
        // Rewinding before each read and write lets the copy overwrite the same parcel from its
        // start.
        parcel.setDataPosition(0)
        val copy = MainActivity.CREATOR.createFromParcel(parcel)
        parcel.setDataPosition(0)
        copy.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The expected ints are the shown question's id, counter and answerCounter, followed by 1
        // and 1 after the one right answer; the copy must write them back in the same order.
        assertEquals(asked.filterIndexed { i, _ -> i != 1 }.map { it.toInt() } + listOf(1, 1), List(5) { parcel.readInt() })
    }
}
