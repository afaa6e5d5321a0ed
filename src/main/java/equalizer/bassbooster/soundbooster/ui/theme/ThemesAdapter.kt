/*
 * Binds theme entries to grid cells and reports taps through ThemeClickListener.
 * onCreateViewHolder passes the listener to each holder, so it must be assigned before the first
 * holder is created; the lateinit property throws if it is unset. Each cell shows its preview and
 * shows the selected overlay only when the entry's theme number equals its stored selected number.
 */
package equalizer.bassbooster.soundbooster.ui.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import equalizer.bassbooster.soundbooster.R
import equalizer.bassbooster.soundbooster.data.util.gone
import equalizer.bassbooster.soundbooster.data.util.loadImage
import equalizer.bassbooster.soundbooster.data.util.visible
import equalizer.themes.model.ThemesInformation

class ThemesAdapter(private val themesList: List<ThemesInformation>) :
  RecyclerView.Adapter<ThemesAdapter.ModelViewHolder>() {

  interface ThemeClickListener {
    fun onThemesClick(themes: ThemesInformation)
  }

  lateinit var onThemesClickListener: ThemeClickListener


  /*-------------------------------------------------------------------onCreateViewHolder------------------------------------------------------------*/
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelViewHolder {
    val v = LayoutInflater.from(parent.context)
      .inflate(R.layout.row_item_themes, parent, false)
    return ModelViewHolder(v, onThemesClickListener)
  }

  /*------------------------------------------------------------------onBindViewHolder------------------------------------------------------------*/
  override fun onBindViewHolder(holder: ModelViewHolder, position: Int) {
    val item = themesList[position]
    holder.bindItems(item)
  }

  /*------------------------------------------------------------------getItemCount------------------------------------------------------------*/
  override fun getItemCount(): Int {
    return themesList.size
  }

  /*-----------------------------------------------------------------------ModelViewHolder------------------------------------------------------------*/
  class ModelViewHolder(
    itemView: View,
    private val onThemesClickListener: ThemeClickListener
  ) : RecyclerView.ViewHolder(itemView) {
    private val themesImage: ImageView = itemView.findViewById(R.id.imgThemeImage)
    private val rvSelectedTheme: RelativeLayout = itemView.findViewById(R.id.rvSelectedTheme)
    private val imgSelectedTheme: ImageView = itemView.findViewById(R.id.imgSelectedTheme)

    /*-----------------------------------------------------------------------bindItems------------------------------------------------------------*/
    fun bindItems(item: ThemesInformation) {

      // Only taps on the preview image report the entry. The listener is replaced on every bind,
      // so a recycled holder reports its current item.
      themesImage.setOnClickListener {
        onThemesClickListener.onThemesClick(item)
      }

      themesImage.loadImage(item.themeImage)

      // Both overlays are hidden on every bind because holders are recycled; otherwise a cell
      // reused from the selected entry would keep its marks.
      rvSelectedTheme.gone()
      imgSelectedTheme.gone()

      // For example, if the stored selection equals the fifth entry's theme number, only that cell
      // shows the overlay.
      if (item.themeNo == item.isSelectedTheme) {
        rvSelectedTheme.visible()
        imgSelectedTheme.visible()
      }

    }
  }
}
