/*
 * Serializable so an ArrayList of songs can travel in an intent extra.
 */
package com.obvobex.sanamsuk.supporting

import java.io.Serializable

data class Song(val url: String, val imageUrl: String, val title: String) : Serializable
