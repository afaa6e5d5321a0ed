/*
 * Wraps the Play Billing client for one in-app product: startConnection builds the client and
 * connects, and a successful setup triggers queryPurchases followed by querySkuDetails. Results
 * and failures go to the supplied PurchaseHelperListener, never back to the caller. A purchase
 * started with launchPurchaseFlow finishes later in onPurchasesUpdated, which acknowledges
 * completed purchases and reports success or an error. The billingClient field is shared by every
 * method, so startConnection must run before any of them.
 */
package app.billing

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Registers itself as the client's PurchasesUpdatedListener in startConnection, so purchase
 * outcomes come back to onPurchasesUpdated.
 */
class PurchaseHelper(private val activity: AppCompatActivity, private val listener: PurchaseHelperListener) : PurchasesUpdatedListener {


    /**
     * Assigned only in startConnection; any earlier read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * The only product ID sent in querySkuDetails, queried as an INAPP type.
     */
    private val skuId: String = "two_dollar"
    private val logTag: String = "PurchaseHelper ------>"


    /**
     * Every result of this class arrives through these callbacks, often on a later billing
     * callback rather than during the call that started the work.
     */
    interface PurchaseHelperListener {
        fun onError(code: String?, responseCode:Int?, message: String?)
        fun onSkuDetailsLoaded(list: List<SkuDetails>)
        fun onPurchasesLoaded(list: List<Purchase>)
        fun onPurchasesSucceeded()
    }




     /**
      * The constructor argument is not kept as a property, so toString() gives the constant name,
      * for example "SETUP", and that name is what onError receives as its code.
      */
     enum class PurchaseError(code: String) {
        SETUP("SETUP_ERR"),
        ALREADYPROD("ALREADYPROD_ERR"),
        PRODLIST("PRODLIST_ERR"),
        PURCHASEUPDATE("PURCHASEUPDATE_ERR"),
         USER_CANCELED("USER_CANCELED"),
    }

    fun launchPurchaseFlow(skuDetails: SkuDetails) {
            val flowParams = BillingFlowParams.newBuilder().apply {
                setSkuDetails(skuDetails)
            }.build()
            // The returned code only reports whether the flow opened; the purchase result arrives
            // later in onPurchasesUpdated.
            val responseCode = billingClient.launchBillingFlow(activity, flowParams).responseCode
            Log.d(logTag, "buy : $responseCode")

    }

    /**
     * A single stateless object passed to every acknowledgement request; its callback does nothing
     * with the result.
     */
    object AcknowledgeListener: AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(it: BillingResult) {
        }
    }

    fun endConnection(){
        if (billingClient != null) {
            // Connections that are not ready are left alone.
            if (billingClient.isReady)
            billingClient.endConnection()
        }
    }

    fun queryPurchases() {
        // the readiness result is not used; purchases are queried regardless
        billingClient.isReady
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (purchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only PURCHASED entries count, so a list holding only pending purchases is treated
            // like an empty one.
            val completedPurchases = purchaseResult.purchasesList?.filter {
                it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            if(completedPurchases.isNullOrEmpty()){
                // An OK response with no completed purchase is still reported through onError,
                // with responseCode OK.
                listener.onError(PurchaseError.ALREADYPROD.toString(), purchaseResult.responseCode, "Not found products")
            } else {
                listener.onPurchasesLoaded(completedPurchases)
                Log.e(logTag, "satın alınan ürünlerin sayısı : ${completedPurchases.size}")
            }
        } else {
            listener.onError(PurchaseError.ALREADYPROD.toString(), purchaseResult.responseCode, "Exist Product List Error")
        }
    }

    fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add(skuId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // The callback runs after this method has returned, and it reports either the details list
        // or a PRODLIST error.
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                listener.onSkuDetailsLoaded(skuDetailsList)
            } else {
                listener.onError(PurchaseError.PRODLIST.toString(), billingResult.responseCode,"Product List Error")
            }
        }
    }

    fun acknowledgePurchase(purchase: Purchase) {
        // Pending or unspecified purchases are skipped, and so are purchases already acknowledged,
        // so calling this twice sends at most one request.
        if (purchase.purchaseState === Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), AcknowledgeListener)

            }
        }
    }

    fun startConnection() {
        // A new client is built on every call and replaces any earlier one in the field.
        billingClient =  BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Reported with a null response code, because this callback gives no
                // BillingResult.
                listener.onError(PurchaseError.SETUP.toString(), null, "Step Two Billing client disconnected from service")
                Log.e(logTag, "Step Two Billing client disconnected from service")
            }
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(logTag, "Step One : ${billingResult.responseCode}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    // Both queries run only after setup succeeds, because the client must be
                    // connected before it can serve them.
                    queryPurchases()
                    querySkuDetails()

                    Log.d(logTag, "Billing setup finished")
                } else {
                    Log.e(logTag, "Step One Billing client disconnected from service")
                    listener.onError(PurchaseError.SETUP.toString(),billingResult.responseCode,"onBillingSetupFinished ERROR" )
                }
            }
        })
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null || purchases.isEmpty()) {
                    listener.onError(PurchaseError.PURCHASEUPDATE.toString(), billingResult.responseCode, "purchase not found")
                } else {
                    // Every purchase in the update is passed to acknowledgePurchase, which does
                    // nothing for purchases that are not yet PURCHASED.
                    for( purchase in purchases) {
                        acknowledgePurchase(purchase)
                        Log.e(logTag, "onPurchasesUpdated() - Success for SKU ${purchase.skus}")
                    }
                    // One completed purchase is enough for success; for example, an update holding
                    // only one PENDING purchase ends in the "purchase pending" error.
                    if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        listener.onPurchasesSucceeded()
                    } else {
                        listener.onError(PurchaseError.PURCHASEUPDATE.toString(), billingResult.responseCode, "purchase pending")
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                listener.onError(PurchaseError.USER_CANCELED.toString(), billingResult.responseCode, "onPurchasesUserCanceled")
            }
            else -> {
                listener.onError(PurchaseError.PURCHASEUPDATE.toString(), billingResult.responseCode, "onPurchasesUpdated")
            }
        }
    }


}
