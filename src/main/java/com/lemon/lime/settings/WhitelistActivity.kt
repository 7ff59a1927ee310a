/*
 * Lets the user edit an ad-block whitelist kept as a text file under external storage, one entry
 * per line. onCreate picks a theme, loads the file into an EditText and tints the toolbar with the
 * theme's accent color. The save menu item writes the editor's text back to the file. typedValue
 * and appTheme are shared scratch state: onCreate assigns them before applyTaskDescription runs,
 * and the menu callbacks and onPause read them afterwards.
 */
package com.lemon.lime.settings

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.util.CrashHandler
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.R
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class WhitelistActivity : AppCompatActivity() {
    private lateinit var typedValue : TypedValue
    private lateinit var appTheme: Resources.Theme
    private lateinit var whiteListFile : File
    private lateinit var titleView : TextView

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    // Shows the whitelist title and the primary theme color in the recent apps list
    private fun applyTaskDescription() {
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        @ColorInt val color = typedValue.data
        val icon = BitmapFactory.decodeResource(resources, R.drawable.ic_settings)
        setTaskDescription(ActivityManager.TaskDescription(resources.getString(R.string.whitelist), icon, color))
    }

    override fun onPause() {
        super.onPause()
        applyTaskDescription()
    }
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to come before super.onCreate and setContentView, or the views are built
        // with the manifest theme instead of the dark or black style.
        if(ThemeUtils.isDarkTheme(this)) {
            if(ThemeUtils.isBlackTheme(this))
                setTheme(R.style.FullAppThemeBlack)
            else
                setTheme(R.style.FullAppThemeDark)
        }
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        // This replaces the uncaught-exception handler for every thread in the process, not only
        // for this screen.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        setContentView(R.layout.activity_whitelist)

        val dir = "${Environment.getExternalStorageDirectory().absolutePath}/lime/adBlock"
        val limeDirectory = File(dir)
        if (!limeDirectory.exists())
            limeDirectory.mkdirs()
        whiteListFile = File(limeDirectory, "whiteList.txt")
        var urls : String = ""
        // Each line gets a newline appended, so the editor text ends with one even if the file's
        // last line had none. Until the first save there is no file, and the editor starts empty.
        if (whiteListFile.exists()) whiteListFile.forEachLine {
            urls += it + "\n"
        }
        findViewById<EditText>(R.id.urls).setText(urls)

        // Both must be set before applyTaskDescription below, since reading a lateinit field
        // before it is assigned throws.
        typedValue = TypedValue()
        appTheme = theme
        applyTaskDescription()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.elevation = 8F
        titleView = toolbar.findViewById(R.id.title)
        titleView.setText(R.string.whitelist)
        // The same TypedValue is reused, so this replaces the primary color it held with the
        // accent color.
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)

        var color = typedValue.data
        titleView.setTextColor(color)

        val d = toolbar.navigationIcon
        // This throws if the toolbar layout defines no navigation icon.
        d!!.setTint(color)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.save, menu)

        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        var color = typedValue.data

        // This assumes the save action is the first item in the inflated menu.
        val d = menu.getItem(0).icon
        d!!.setTint(color)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.save -> {
                try{
                    // The file is deleted and recreated, so the append-mode stream starts on an
                    // empty file and the result is exactly the editor text. Because the loaded
                    // text already ends in a newline, saving without edits writes the same lines
                    // back.
                    whiteListFile.delete()
                    whiteListFile.createNewFile()
                    var fos = FileOutputStream(whiteListFile.absoluteFile, true)
                    OutputStreamWriter(fos).use { writer ->
                        writer.write(findViewById<EditText>(R.id.urls).text.toString())
                        writer.flush()
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    // Any failure, such as missing storage access, is only logged and shown as a
                    // short toast. A successful save shows no message.
                    Utils.showMessage(this, null, getString(R.string.error_occurred), Toast.LENGTH_SHORT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                }
            }
        }
        // Both handled items still fall through to the superclass, so its result is what gets
        // returned.
        return super.onOptionsItemSelected(item)
    }
}
