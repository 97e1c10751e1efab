package com.obvobex.sanamsuk.config

// The station's settings. The addresses are placeholders in the .example domain.
val radioUrlPass = "https://stream.radio-station.example/live"
val imageUrl = "https://www.radio-station.example/logo.png"
val radioTitlePass = "Radio Station"
val radioDescriptionPass = "Music and talk, live around the clock"
val donateUrl = "https://www.radio-station.example/donate"
val facebookUrl = "https://www.facebook.example/radio-station"
val websiteUrl = "https://www.radio-station.example"
