/*
 * Stand-in for esafirm ImagePicker's ReturnMode (com.esafirm.imagepicker.features), which no
 * registry reachable here serves: the mode that MainActivity asks for, returning at once with the
 * picked image.
 */
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    ALL
}
