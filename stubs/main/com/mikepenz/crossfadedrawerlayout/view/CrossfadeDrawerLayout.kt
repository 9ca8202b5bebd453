// Stand-in for the CrossfadeDrawerLayout library, which no registry serves: the app only names the type.
package com.mikepenz.crossfadedrawerlayout.view

class CrossfadeDrawerLayout
