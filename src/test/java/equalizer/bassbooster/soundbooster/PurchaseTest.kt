/*
 * Robolectric tests of the purchase screen and PurchaseHelper. Buy and restore are tried with no
 * store reachable, and store callbacks are played by hand through onPurchasesUpdated with
 * purchases built from JSON. Each update is answered either by the activity, which marks the app
 * purchased and finishes, or by a recording listener that shows the single answer each call gives.
 */
package equalizer.bassbooster.soundbooster

import android.view.View
import app.billing.PurchaseHelper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import equalizer.bassbooster.soundbooster.ui.purchase.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class PurchaseTest : AppTest() {

    /**
     * Idles the looper after setup, so the asserts below see the screen after its startup work has
     * run.
     */
    private fun open() = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get().also { AppHost.idle() }

    /** What the store hands back for a bought item: purchaseState 4 is pending. */
    private fun purchase(state: Int) = Purchase(
        """{"orderId":"1","packageName":"equalizer.bassbooster.soundbooster","productId":"two_dollar",""" +
            """"purchaseState":$state,"purchaseToken":"token","acknowledged":true}""", "signature"
    )

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    @Test
    fun withNoStoreBuyAndRestoreAnswerUnpaid() {
        val screen = open()
        val shown = ShadowToast.shownToastCount()
        screen.findViewById<View>(R.id.btnBuy).performClick()
        // With no store, Buy shows exactly one toast, the failure text.
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.purchase_fail), ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.tvRestorePurchase).performClick()
        assertEquals(app.getString(R.string.restore_purchase_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(settings().isPurchased)
    }

    @Test
    fun aCompletedPurchaseMarksTheAppPurchased() {
        val screen = open()
        // Reaches the activity's private purchaseHelper field by name, so renaming that field
        // breaks this test.
        ReflectionHelpers.getField<PurchaseHelper>(screen, "purchaseHelper")
            .onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(0)))
        assertTrue(settings().isPurchased)
        assertEquals(app.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun purchaseUpdatesAnswerSucceededOrTheirError() {
        val answers = mutableListOf<String>()
        val helper = PurchaseHelper(open(), object : PurchaseHelper.PurchaseHelperListener {
            override fun onError(code: String?, responseCode: Int?, message: String?) { answers += "$code $message" }
            override fun onSkuDetailsLoaded(list: List<SkuDetails>) {}
            override fun onPurchasesLoaded(list: List<Purchase>) {}
            override fun onPurchasesSucceeded() { answers += "succeeded" }
        })
        // Each call gives exactly one answer. A list holding a pending and a completed purchase
        // counts as success. A list with only a pending purchase gives "purchase pending". An
        // empty list and null both give "not found".
        helper.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(4), purchase(0)))
        helper.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase(4)))
        helper.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf())
        helper.onPurchasesUpdated(result(BillingResponseCode.OK), null)
        helper.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        // A code other than OK is answered from the code alone: even with a completed purchase in
        // the list, nothing succeeds.
        helper.onPurchasesUpdated(result(BillingResponseCode.ERROR), mutableListOf(purchase(0)))
        assertEquals(listOf(
            "succeeded",
            "PURCHASEUPDATE purchase pending",
            "PURCHASEUPDATE purchase not found",
            "PURCHASEUPDATE purchase not found",
            "USER_CANCELED onPurchasesUserCanceled",
            "PURCHASEUPDATE onPurchasesUpdated",
        ), answers)
    }
}
