/*
 * Holds a theme's image resource, its number and an integer selection value.
 */
package equalizer.themes.model

data class ThemesInformation(val themeImage: Int, val themeNo:Int, val isSelectedTheme:Int)
