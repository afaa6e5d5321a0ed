/*
 * Fills the navigation drawer with its menu rows: remove ads, a vibration toggle, a rate link and
 * a theme picker. onViewCreated runs setupUI before clickButtons. setupUI assigns the lateinit
 * ViewModel, which is shared with the host activity, and onResume later reads it. The vibration
 * flag is stored in the ViewModel, and the image button's selected state mirrors it.
 */
package equalizer.bassbooster.soundbooster.ui.drawer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.data.util.gone
import equalizer.bassbooster.soundbooster.data.util.goUrl
import equalizer.bassbooster.soundbooster.data.util.isNetworkConnected
import equalizer.bassbooster.soundbooster.ui.purchase.PurchaseActivity
import equalizer.bassbooster.soundbooster.ui.theme.SelectThemeActivity
import equalizer.bassbooster.soundbooster.viewmodel.EqualizerViewModel

class DrawerMenuListFragment : Fragment() {

    private lateinit var equalizerViewModel: EqualizerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_menu_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        clickButtons()
    }

    /**
     * Repeats the purchase check on every resume, so the remove-ads row disappears once
     * isPurchased turns true, for example after returning from the purchase screen, without
     * rebuilding the view.
     */
    override fun onResume() {
        super.onResume()
        if (equalizerViewModel.isPurchased) requireView().findViewById<LinearLayoutCompat>(R.id.llRemoveAds).gone()
    }

    private fun setupUI() {

        equalizerViewModel = ViewModelProvider(requireActivity()).get(
            EqualizerViewModel::class.java
        )
        if (equalizerViewModel.isPurchased) requireView().findViewById<LinearLayoutCompat>(R.id.llRemoveAds).gone()
        requireView().findViewById<AppCompatImageButton>(R.id.imgVibrator).isSelected =
            equalizerViewModel.isVibrate
        // Toggles by reading the image's current selected state, storing its negation in the
        // ViewModel, then copying the stored value back to the icon. For example, selected true
        // gives isVibrate false and an unselected icon.
        requireView().findViewById<RelativeLayout>(R.id.rvVibrator).setOnClickListener {
            equalizerViewModel.isVibrate =
                !requireView().findViewById<AppCompatImageButton>(R.id.imgVibrator).isSelected
            requireView().findViewById<AppCompatImageButton>(R.id.imgVibrator).isSelected =
                equalizerViewModel.isVibrate
        }
        // A tap on the image reaches the image's own listener rather than the row's, so the
        // listener forwards it to the row with callOnClick and the same toggle runs once.
        requireView().findViewById<AppCompatImageButton>(R.id.imgVibrator).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rvVibrator).callOnClick()
        }
    }

    private fun clickButtons() {

        requireView().findViewById<LinearLayoutCompat>(R.id.llRemoveAds).setOnClickListener {
            // Opens the purchase screen only when a network connection is available; otherwise it
            // shows a long connection-failure toast and stays on the drawer.
            if (requireContext().isNetworkConnected()) {
                val intent = Intent(requireContext(), PurchaseActivity::class.java)
                startActivity(intent)
            } else {
                Toast.makeText(
                    requireContext(),
                    requireContext().getString(R.string.connection_fail),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rvRateUs).setOnClickListener {
            // Builds the store listing address from the app's own package name, so the link points
            // at whichever package is installed.
            requireContext().goUrl(
                "https://play.google.com/store/apps/details?id=" +
                        context?.packageName
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.rvChangeTheme).setOnClickListener {
            val intent = Intent(requireContext(), SelectThemeActivity::class.java)
            startActivity(intent)
        }
    }
}
