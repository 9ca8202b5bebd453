package qualavia.co.usersession

object Globals {
    // The term of the last search, read by CatagoryFragment when its name is "search".
    var search: String? = null
}
