package com.welrovan.smart.android.beta.dytheme.db

/** Kind of store item; the name is stored in the tag/category/colour tables and sent upper-cased to the server. */
enum class TagType { Theme, Wallpaper }
