/*
 * Shows the donation screen, where a rate button, a premium button and three donation buttons each
 * get a DonatePurchaseClickListener with its own index from 0 to 4. onCreate themes the activity,
 * inflates the layout and tints the toolbar with colorAccent. It then posts a DonateStatusUpdater
 * for about 100 ms later. A billing helper is built on each onStart and disposed on the next start
 * or in onDestroy. onActivityResult hands results to that helper first. The companion exposes the
 * premium dialog and the helper as static methods for callers outside the class.
 */
package com.lemon.lime.settings

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.billing.BillingHelper
import app.settings.listeners.BillingSetupResultLogger
import app.settings.listeners.DialogCloseListener
import app.settings.listeners.DialogDismissListener
import app.settings.listeners.DonateStatusUpdater
import app.settings.listeners.PurchaseClickListener
import app.util.CrashHandler
import app.util.ThemeUtils
import app.util.Utils
import com.lemon.lime.R
import unnamed.DonatePurchaseClickListener

class DonateActivity : AppCompatActivity() {

    companion object {

        @JvmStatic
        fun showPremiumDialog(activity: DonateActivity) {
            val layoutResId = R.layout.popup_premium
            // Uses mInflater, which onCreate assigns, so this must not run before onCreate; a null
            // parent means the popup's root layout params are ignored.
            val contents = activity.mInflater.inflate(layoutResId, null)

            val builder = AlertDialog.Builder(activity).also {
                it.setView(contents)
            }
            val dialog = builder.create()
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            // A transparent window background lets the popup layout's own shape and corners show
            // instead of the dialog's default frame.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            contents.findViewById<Button>(
                R.id.buy_premium_btn).also {
                // The buy button's listener gets both the activity and the dialog.
                it.setOnClickListener(
                    PurchaseClickListener(
                        activity, dialog
                    )
                )
            }

            contents.findViewById<LinearLayout>(
                R.id.premiumFrame).also {
                // Tapping the frame closes the dialog.
                it.setOnClickListener(
                    DialogCloseListener(
                        dialog
                    )
                )
            }

            dialog.show()
        }

        /**
         * Returns the current helper, which is null before the first onStart and after onDestroy.
         */
        @JvmStatic
        fun getIabHelper(activity: DonateActivity) = activity.iabHelper

    }

    var iabHelper: BillingHelper? = null

    lateinit var typedValue: TypedValue
    lateinit var appTheme: Resources.Theme
    lateinit var mInflater: LayoutInflater
    lateinit var title: TextView

    /**
     * Unlike onDestroy and onStart, this does not touch the billing helper; it only sets the
     * slide-out transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun updateTaskDescription() {
        appTheme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        setTaskDescription(ActivityManager.TaskDescription(
            resources.getString(R.string.donate), BitmapFactory.decodeResource(resources, R.drawable.ic_settings), typedValue.data)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass on the activity result to the helper for handling
        try {
            // The base class gets the result only when the helper does not handle it; if the
            // helper throws the async-in-progress exception, the trace is printed and the base
            // class is skipped.
            if (!iabHelper!!.handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        } catch (e: BillingHelper.IabAsyncInProgressException) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter transition is set before super.onCreate so the slide-in plays when the screen
        // opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

        if (ThemeUtils.isDarkTheme(this)) {
            // The theme is chosen before super.onCreate so inflated views pick it up; black
            // applies only when dark is also on.
            if (ThemeUtils.isBlackTheme(this)) setTheme(R.style.FullAppThemeBlack) else setTheme(R.style.FullAppThemeDark)
        }

        super.onCreate(savedInstanceState)
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        setContentView(R.layout.activity_donate)

        typedValue = TypedValue()
        appTheme = theme
        updateTaskDescription()

        // Kept in a field because showPremiumDialog inflates its popup with it.
        mInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val color = typedValue.data

        // The title TextView lives inside the toolbar layout and takes the accent color resolved
        // just above.
        title = (findViewById<Toolbar>(
            R.id.toolbar).findViewById<View>(R.id.title)) as TextView
        title.setText(R.string.donate)
        title.setTextColor(color)
        (findViewById<Toolbar>(R.id.toolbar)).also {
            it.navigationIcon!!.setTint(color)
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // An empty action bar title leaves the custom TextView as the only visible title.
        supportActionBar!!.title = ""

        // Each button passes a distinct index (0 rate, 1 premium, 2 to 4 the three donation
        // buttons) with this activity to the same listener class.
        findViewById<View>(
            R.id.rate_app).setOnClickListener(
            DonatePurchaseClickListener(
                0, this
            )
        )
        findViewById<View>(
            R.id.buy_premium_btn).setOnClickListener(
            DonatePurchaseClickListener(
                1, this
            )
        )
        findViewById<View>(
            R.id.ice_tea_btn).setOnClickListener(
            DonatePurchaseClickListener(
                2, this
            )
        )
        findViewById<View>(
            R.id.mojito_btn).setOnClickListener(
            DonatePurchaseClickListener(
                3, this
            )
        )
        findViewById<View>(
            R.id.chicken_box_btn).setOnClickListener(
            DonatePurchaseClickListener(
                4, this
            )
        )

        // Runs on the main looper roughly 100 ms after onCreate, once the layout and listeners are
        // in place.
        Handler().postDelayed(
            DonateStatusUpdater(this),
            100
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.info, menu)
        appTheme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        // Tints the first menu item, so R.menu.info must contain at least one item.
        menu.getItem(0).also {
            it.icon.setTint(typedValue.data)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        if (iabHelper != null) try {
            iabHelper!!.dispose()
        } catch (e: BillingHelper.IabAsyncInProgressException) {
            e.printStackTrace()
        }
        iabHelper = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation behaves like the back key.
                onBackPressed()
            }
            R.id.info -> {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layoutResId = R.layout.popup_donation
                val inner = inflater.inflate(layoutResId, null)

                val dlgBuilder = AlertDialog.Builder(this).also {
                    it.setView(inner)
                    val positiveText = getString(R.string.ok)
                    // The dismiss listener receives the builder and is attached to the OK button.
                    val listener =
                        DialogDismissListener(
                            it
                        )
                    it.setPositiveButton(positiveText, listener)
                }
                val popup = dlgBuilder.create()
                popup.window!!.attributes.windowAnimations = R.style.DialogAnimation
                popup.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg))
                popup.show()
            }
        }
        // Both handled cases fall through to the base class, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        updateTaskDescription()
    }

    override fun onStart() {
        super.onStart()
        // Any helper left from an earlier start is disposed before a new one is built and set up.
        iabHelper?.dispose()
        iabHelper =
            BillingHelper(
                this,
                Utils.publicKey
            )
        iabHelper!!.startSetup(
            BillingSetupResultLogger
        )
    }

}
