/*
 * Runs one picture quiz question: onViewCreated reads the picture file name, answer, wrong
 * options, title, credit links and accuracy from the arguments, draws them and puts the answer on
 * one of four buttons at a random position. The other three buttons take wrong options from the
 * end of falseList, so falseIndex must be set before the buttons are named. A tap locks the
 * buttons, marks the choice and sets scoreBinary to 1 only when it is right. One second later the
 * handler runs this fragment, and run() passes it back to the hosting activity, which onAttach
 * requires to implement OnSelectedListener.
 */
package com.kz.quizapplication

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import java.util.Random

/**
 * The fragment is its own Runnable so that buttonEnableStateChange can post it and onDestroy can
 * cancel that same posting.
 */
class WordMainFragment: Fragment(), Runnable {

    /**
     * A Handler built with no Looper argument uses the looper of the thread that constructs the
     * fragment, so run() is called on that thread.
     */
    private val fragmentHandler: Handler = Handler()
    /**
     * Set in onAttach; run() reads it, so it must not run before the fragment is attached.
     */
    private lateinit var listener: WordMainFragment.OnSelectedListener
    // Position (1..4) of the button that shows the correct answer
    private val correctAnswerID = Random().nextInt(4) + 1

    private lateinit var answerName: String
    private lateinit var falseList: ArrayList<String>

    /**
     * Counts down from falseList.size, one step for each wrong button. With three wrong options
     * and the answer on button 2, button 1 gets index 2, button 3 gets index 1 and button 4 gets
     * index 0, so the list needs at least three entries.
     */
    private var falseIndex = 0

    /**
     * The host gets the fragment itself, which lets it read scoreBinary; the index passed by run()
     * is always 1.
     */
    interface OnSelectedListener {
        fun onSelectedListener(index: Int, currentFragment: WordMainFragment)
    }

    override fun onAttach(activity: Context?) {
        super.onAttach(activity)
        if (activity is WordMainFragment.OnSelectedListener) {
            listener = activity
        } else {
            throw ClassCastException("${activity}must impairment OnSelectedListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.word_fragment, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if no arguments were set; every key read below must be present in the bundle.
        val bundle = arguments!!
        val fileName = bundle.getString("fileName")
        answerName = bundle.getString("answer")
        val title: String = bundle.getString("title")
        val authorName: String = bundle.getString("author")
        val authorUrl: String = bundle.getString("authorUrl")
        val originalPicUrl: String = bundle.getString("originalUrl")
        val accuracy = bundle.getFloat("wordAccuracy")
        falseList = bundle.getStringArrayList("falseList")

        // The picture is loaded from the assets folder "pic"; use closes the stream once decoding
        // is done.
        val bitmap: Bitmap = resources.assets.open("pic/$fileName").use {
            BitmapFactory.decodeStream(it)
        }

        // Must happen before the setButtonName calls below, which decrement it.
        falseIndex = falseList.size
        val authorUrlString = "Author: <a href =\"$authorUrl\">$authorName</a>"
        var originalPicUrlString = "<a href =\"$originalPicUrl\">Original picture url</a>"
        val accuracyView = view.findViewById<TextView>(R.id.accuracy)

        val imageView = view.findViewById<ImageView>(R.id.imageView)
        imageView.setImageBitmap(bitmap)
        view.findViewById<TextView>(R.id.picTitle).text = "Title: $title"
        // The two-argument fromHtml exists only from API 24, so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.findViewById<TextView>(R.id.author).apply {
                text = Html.fromHtml(authorUrlString, Html.FROM_HTML_MODE_COMPACT)
            }
            view.findViewById<TextView>(R.id.picOriginal).apply {
                text = Html.fromHtml(originalPicUrlString, Html.FROM_HTML_MODE_COMPACT)
            }
        }else{
            view.findViewById<TextView>(R.id.author).apply {
                text = Html.fromHtml(authorUrlString)
            }
            view.findViewById<TextView>(R.id.picOriginal).apply {
                text = Html.fromHtml(originalPicUrlString)
            }
        }
        view.findViewById<TextView>(R.id.author).apply {
            linksClickable = true
        }
        view.findViewById<TextView>(R.id.picOriginal).apply {
            linksClickable = true
        }

        // Without LinkMovementMethod the anchors are drawn but taps on them do not open the links.
        view.findViewById<TextView>(R.id.author).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<TextView>(R.id.picOriginal).apply {
            movementMethod = LinkMovementMethod.getInstance()
        }

            // One decimal in the default locale; for example, 66.66 is shown as "accuracy: 66.7%".
            view.findViewById<TextView>(R.id.accuracy).text = String.format("accuracy: %.1f", accuracy) + "%"
            accuracyView.textSize = 25f

        // Buttons are named in order 1 to 4, which fixes which wrong option each one gets.
        view.findViewById<Button>(R.id.number1Btn).apply {
            setButtonName(this, 1)
        }
        view.findViewById<Button>(R.id.number2Btn).apply {
            setButtonName(this, 2)
        }
        view.findViewById<Button>(R.id.number3Btn).apply {
            setButtonName(this, 3)
        }
        view.findViewById<Button>(R.id.number4Btn).apply {
            setButtonName(this, 4)
        }

        view.findViewById<Button>(R.id.number1Btn).setOnClickListener {
                buttonEnableStateChange(view, view.findViewById(R.id.number1Btn), 1)

        }

        view.findViewById<Button>(R.id.number2Btn).setOnClickListener {
                buttonEnableStateChange(view, view.findViewById(R.id.number2Btn), 2)
        }
        view.findViewById<Button>(R.id.number3Btn).setOnClickListener {
                buttonEnableStateChange(view, view.findViewById(R.id.number3Btn), 3)
        }
        view.findViewById<Button>(R.id.number4Btn).setOnClickListener {
                buttonEnableStateChange(view, view.findViewById(R.id.number4Btn), 4)
        }

    }

    /**
     * Puts the answer on the button whose position matches correctAnswerID; any other button takes
     * the next wrong option counting down.
     */
    private fun setButtonName(button: Button, buttonId: Int) {
        button.isAllCaps = false
        if (correctAnswerID == buttonId) {
            button.text = answerName

        }else{
            falseIndex--
            button.text = falseList[falseIndex]
        }
    }

    /**
     * Stays 0 unless the chosen button holds the answer; the shown code never sets it back to 0.
     */
    var scoreBinary: Byte = 0

    @SuppressLint("SetTextI18n")
    private fun buttonEnableStateChange(view: View, selectedButton: Button, buttonID: Int) {
        // All four buttons are disabled first. Only the chosen one is enabled again, and it has no
        // click listener, so after one answer no further tap counts.
        view.findViewById<Button>(R.id.number1Btn).isEnabled = false
        view.findViewById<Button>(R.id.number2Btn).isEnabled = false
        view.findViewById<Button>(R.id.number3Btn).isEnabled = false
        view.findViewById<Button>(R.id.number4Btn).isEnabled = false
        selectedButton.apply {
            isEnabled = true
            // A second tap on the chosen button must not score the answer again.
            setOnClickListener(null)
            textSize = 20f
            typeface = Typeface.DEFAULT_BOLD
        }
        // A wrong choice shows the correct answer on the same button, with a different color.
        if (correctAnswerID == buttonID) {
            selectedButton.apply {
                text = "Correct"
                setBackgroundColor(Color.CYAN)

            }
            scoreBinary = 1
        }else{
            selectedButton.apply {
                text = "False" + ":" + answerName
                setBackgroundColor(Color.MAGENTA)

            }
        }
        // Keeps the result on screen for one second, without blocking this handler's thread, before
        // run() tells the host to move on.
        fragmentHandler.postDelayed(this, 1000)
    }

    override fun onDestroy() {
        // An answer still waiting when the fragment is destroyed is dropped; the restored fragment
        // asks the question again.
        fragmentHandler.removeCallbacks(this)
        super.onDestroy()
    }

    /**
     * Called by the handler one second after an answer is chosen.
     */
    override fun run() {
        listener.onSelectedListener(1, this)
    }


}
