/*
 * Runs a picture-word quiz. Each round picks four random ids from the noun table and shows the
 * first word's picture in a WordMainFragment, with the other three words as wrong choices. When
 * the fragment reports an answer, it is swapped for a fresh one. Per-word counters go back to
 * WordDatabase after every answer, while the session score and answer total live only in this
 * activity and reach each new fragment through its arguments. The activity is its own Parcelable,
 * so onSaveInstanceState can carry its five counters across recreation.
 */
package com.kz.quizapplication

import android.graphics.Point
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity() : AppCompatActivity() ,WordMainFragment.OnSelectedListener, Parcelable{

    private lateinit var wordDatabase: WordDatabase
    /**
     * Ids not yet asked in this cycle; generateRandomNumber draws from this list and removes each
     * asked id.
     */
    private lateinit var wordIdList: MutableList<Int>

    private val adID = "YOUR_ADMOB_APP_ID"

    /**
     * Id of the word on screen plus its stored counter and answerCounter, loaded by createFragment
     * and written back by onSelectedListener.
     */
    private var scoreId = 0
    private var count = 0
    private var answerCount = 0
    /**
     * Session totals that are never stored in the database; they survive recreation only through
     * the parcel.
     */
    private var score = 0
    private var totalCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        wordDatabase = WordDatabase(this)
        // Candidate ids run from 0 until the row count, so every lookup by id relies on the noun
        // ids covering that range.
        wordIdList = (0 until wordDatabase.rowCount().toInt()).toMutableList()
        // A restored question fragment is scored against the word it shows, so the counters saved in
        // onSaveInstanceState come back too.
        savedInstanceState?.getParcelable<MainActivity>("counters")?.let {
            scoreId = it.scoreId
            count = it.count
            answerCount = it.answerCount
            score = it.score
            totalCount = it.totalCount
        }

        MobileAds.initialize(this, adID)
        val request = AdRequest.Builder().setRequestAgent("android_studio:ad_template").build()
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(request)

        findViewById<Button>(R.id.startBtn).setOnClickListener {
            // The button starts the quiz only on a fresh launch, because the check reads the
            // bundle captured when onCreate ran.
            if (savedInstanceState == null) {
                val layout: LinearLayout = findViewById(R.id.frontView)
                layout.visibility = View.INVISIBLE
                changeFragment(createFragment())
            }
        }

    }

    private fun createFragment(): WordMainFragment {
        val fragment = WordMainFragment()
        // rndWords[0] is the word being asked; indices 1 to 3 supply the wrong choices.
        val rndWords = generateRandomNumber()
        val wordMap = wordDatabase.selectWordStringAndPic(rndWords[0])
        scoreId = (rndWords[0])
        count = (wordMap["counter"] as Int)
        answerCount = (wordMap["answerCounter"] as Int)
        var responseRate = 0f

        // With no prior answers the rate stays 0 instead of the NaN that 0f / 0 would give; for
        // example, answerCount 3 and count 4 give 75.0.
        if (count != 0) {
            responseRate = ((answerCount.toFloat() / count) * 100)
        }
        val falseList = arrayListOf(wordDatabase.selectWordString(rndWords[1]),
            wordDatabase.selectWordString(rndWords[2]), wordDatabase.selectWordString(rndWords[3]))
        fragment.arguments = inputBundle(wordMap, falseList, responseRate)
        return fragment
    }

    private fun inputBundle(result: Map<String, Any>, falseList: ArrayList<String>, accuracy: Float): Bundle {
        val bundle = Bundle()
        val windowManager =  this.getSystemService(WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)

        // The values pass through toString, so a null column reaches the fragment as the text
        // "null".
        bundle.putString("fileName", result["picId"].toString())
        bundle.putString("answer", result["word"].toString())
        bundle.putString("title", result["title"].toString())
        bundle.putString("author", result["author"].toString())
        bundle.putString("authorUrl", result["authorUrl"].toString())
        bundle.putString("originalUrl", result["originalUrl"].toString())
        bundle.putStringArrayList("falseList", falseList)
        bundle.putFloat("wordAccuracy", accuracy)
        bundle.putInt("score", score)
        bundle.putInt("total", totalCount)
        // Screen size in pixels from the default display, passed to the fragment.
        bundle.putInt("screenWidth", size.x)
        bundle.putInt("screenHeight", size.y)
        return bundle
    }

    private fun generateRandomNumber(): List<Int> {
        val list: List<Int>
        // Draws four distinct ids but retires only the first, so wrong choices may repeat words
        // already asked. With rowCount 10, seven rounds leave three ids, and the eighth round
        // refills the list with 0..9 before drawing.
        if (wordIdList.size > 3) {
            list = wordIdList.shuffled().take(4)
            wordIdList.remove(list[0])
        } else {
            wordIdList = (0 until wordDatabase.rowCount().toInt()).toMutableList()
            list = wordIdList.shuffled().take(4)
            wordIdList.remove(list[0])
        }
        return list
    }

    private fun changeFragment(fragment: WordMainFragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.mainFragmentView, fragment)
        ft.commit()
    }

    override fun onSelectedListener(index: Int, currentFragment: WordMainFragment) {
        // count and answerCount hold this word's running totals, so addScore receives totals
        // rather than increments.
        count++
        answerCount += currentFragment.scoreBinary
        wordDatabase.addScore(scoreId, count, answerCount)
        // score counts the correct answers, totalCount every answer.
        score += currentFragment.scoreBinary
        totalCount += 1
        // The answered fragment is removed before the next one is added, so only one question sits
        // in mainFragmentView.
        supportFragmentManager.beginTransaction()
                .remove(currentFragment)
                .commit()
        changeFragment(createFragment())
    }



    /**
     * Reads the counters back in the same order writeToParcel wrote them, so the two methods must
     * change together.
     */
    constructor(parcel: Parcel) : this() {
        scoreId = parcel.readInt()
        count = parcel.readInt()
        answerCount = parcel.readInt()
        score = parcel.readInt()
        totalCount = parcel.readInt()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The activity saves itself as a Parcelable; only the five ints from writeToParcel go into
        // the bundle.
        outState.putParcelable("counters", this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // The added item has id resetScoreMenuId, which stays 0, and onOptionsItemSelected matches
        // on that id.
        menu.add(Menu.NONE, resetScoreMenuId, Menu.NONE, "Reset score")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == resetScoreMenuId) {
            // The item is disabled while resetScore runs on the main thread, then enabled again.
            item.isEnabled = false
            wordDatabase.resetScore()
            Toast.makeText(this, "complete", Toast.LENGTH_LONG).show()
            item.isEnabled = true
        } else {
            super.onOptionsItemSelected(item)
        }
        // Returns true for every item, including those handed to super.
        return true
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(scoreId)
        parcel.writeInt(count)
        parcel.writeInt(answerCount)
        parcel.writeInt(score)
        parcel.writeInt(totalCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    private var resetScoreMenuId = 0

    /**
     * getParcelable in onCreate uses this Creator to rebuild the saved counters.
     */
    companion object CREATOR : Parcelable.Creator<MainActivity> {
        override fun createFromParcel(parcel: Parcel): MainActivity {
            return MainActivity(parcel)
        }

        override fun newArray(size: Int): Array<MainActivity?> {
            return arrayOfNulls(size)
        }
    }

}
