/*
 * Binds GenericProductModel entries into product cards in a RecyclerView. A null list counts as
 * empty in getItemCount, so onBindViewHolder is never asked for a position in it; images load
 * asynchronously through Picasso.
 */
package qualavia.co.adapters

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import qualavia.co.R
import qualavia.co.models.GenericProductModel

/**
 * Product cards: name, first image, price and, when on sale, the regular price struck through.
 */
class ProductsAdapter(
    private val context: Context?,
    private val products: ArrayList<GenericProductModel>?,
    recyclerView: RecyclerView?
) : RecyclerView.Adapter<ProductsAdapter.Holder>() {

    /**
     * Looks each view up once per inflated card, so rebinding a recycled card skips findViewById.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.product_image)
        val name: TextView = view.findViewById(R.id.product_name)
        val price: TextView = view.findViewById(R.id.product_price)
        val regularPrice: TextView = view.findViewById(R.id.product_regular_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false))

    override fun getItemCount() = products?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products!![position]
        holder.name.text = product.cardname
        holder.price.text = product.cardprice
        holder.regularPrice.text = product.bsale
        // ORing the flag is idempotent, so setting it on every bind of a reused card changes
        // nothing after the first time.
        holder.regularPrice.paintFlags = holder.regularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // Set on every bind because cards are recycled; a card last used for a sale item would
        // otherwise keep showing the old price.
        holder.regularPrice.visibility = if (product.onsale) View.VISIBLE else View.GONE
        if (!product.cardimage.isNullOrEmpty()) Picasso.with(context).load(product.cardimage).into(holder.image)
    }
}
