/*
 * Adds nothing to SortModel and gives id, name and sortLetters entries their own type.
 */
package com.misaro.saihu.model;

public class Volume extends SortModel {
}
