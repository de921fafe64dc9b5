/*
 * Mutable holder for layout coordinates; coords stays null until assigned.
 */
package com.bravefen.inkwell.ui

import androidx.compose.ui.layout.LayoutCoordinates

/** Holds the layout coordinates of the grid's origin, once known. */
class GridOrigin {
  var coords: LayoutCoordinates? = null
}
