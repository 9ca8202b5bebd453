package qualavia.co.models

/**
 * One product card: the shop product's id, name, first image, description, price, permalink,
 * regular price and sale flag.
 */
class GenericProductModel {
    var cardid: Int = 0
    var cardname: String? = null
    var cardimage: String? = null
    var carddiscription: String? = null
    var cardprice: String? = null
    var url: String? = null
    var bsale: String? = null
    var onsale: Boolean = false
}
