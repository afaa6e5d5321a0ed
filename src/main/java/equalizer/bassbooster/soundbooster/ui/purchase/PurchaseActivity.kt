/*
 * Presents a single in-app product, lets the user buy it or restore an earlier purchase, and
 * records ownership in EqualizerViewModel. onCreate builds a PurchaseHelper around
 * purchaseHelperListener and starts its connection. The helper reports back through that listener,
 * which fills in the price, keeps the first SkuDetails and flags existing purchases. The buy and
 * restore buttons act only on that stored state, so until product details arrive a tap on buy just
 * shows the failure toast. The connection is closed in onDestroy.
 */
package equalizer.bassbooster.soundbooster.ui.purchase

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel

import app.billing.PurchaseHelper

class PurchaseActivity : AppCompatActivity() {

    private lateinit var equalizerViewModel: EqualizerViewModel


    /**
     * Set only from the first product in onSkuDetailsLoaded and null until then, which the buy
     * button treats as a failure.
     */
    private var skuDetails: SkuDetails? = null
    private var purchaseHelper: PurchaseHelper? = null
    /**
     * Becomes true as soon as onPurchasesLoaded receives at least one purchase; an empty list
     * leaves it false, so restore then reports failure.
     */
    private var isAlreadyPurchased = false

    private val purchaseHelperListener = object : PurchaseHelper.PurchaseHelperListener {
        override fun onPurchasesLoaded(list: List<Purchase>) {
            list?.forEach {
                isAlreadyPurchased = true
                val message = "satın alınan ürünlerin sayısı : ${list.size}"
            }
        }

        // Only the first product is used: its price text goes into tvPrice and its details are
        // kept for launchPurchaseFlow. An empty list changes nothing.
        override fun onSkuDetailsLoaded(products: List<SkuDetails>) {
            if (products.isNotEmpty()) {
                findViewById<AppCompatTextView>(R.id.tvPrice).text =
                    products[0].price.toString()
                this@PurchaseActivity.skuDetails = products[0]

            }
        }

        override fun onPurchasesSucceeded() {
            equalizerViewModel.setIsPurchased(true)
            Toast.makeText(
                this@PurchaseActivity,
                getString(R.string.purchase_success),
                Toast.LENGTH_LONG
            ).show()
            onBackPressed()
        }

        // Only SETUP and PURCHASEUPDATE errors show the failure toast; any other error type
        // produces no message.
        override fun onError(errorType: String?, responseCode: Int?, message: String?) {
            if (errorType == PurchaseHelper.PurchaseError.SETUP.toString()) {
                Toast.makeText(
                    this@PurchaseActivity,
                    getString(R.string.purchase_fail),
                    Toast.LENGTH_LONG
                ).show()
            } else if (errorType == PurchaseHelper.PurchaseError.PURCHASEUPDATE.toString()) {
                Toast.makeText(
                    this@PurchaseActivity,
                    getString(R.string.purchase_fail),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }


    private fun buttonClick() {

        findViewById<AppCompatImageButton>(R.id.imgPreviousPageButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatButton>(R.id.btnBuy).setOnClickListener {
            if (skuDetails == null) {
                Toast.makeText(
                    this,
                    getString(R.string.purchase_fail),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                skuDetails?.let { purchaseHelper!!.launchPurchaseFlow(it) }
            }
        }
        findViewById<AppCompatButton>(R.id.tvRestorePurchase).setOnClickListener {
            // Restore does not query billing here; it relies on the flag set earlier by
            // onPurchasesLoaded.
            if (isAlreadyPurchased) {
                Toast.makeText(
                    this,
                    getString(R.string.restore_purchase_success),
                    Toast.LENGTH_LONG
                ).show()
                equalizerViewModel.setIsPurchased(true)
                onBackPressed()
            } else {
                Toast.makeText(
                    this,
                    getString(R.string.restore_purchase_fail),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        purchaseHelper = PurchaseHelper(this, purchaseHelperListener)
        purchaseHelper!!.startConnection()

        equalizerViewModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)

        // Wired after purchaseHelper is assigned, because the buy handler dereferences it with !!.
        buttonClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        purchaseHelper?.endConnection()
    }

}
