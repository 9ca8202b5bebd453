/*
 * Shows a two-column grid of store products for one category, chosen by the launching intent's
 * "name" extra. onCreate maps that key to a numeric category filter and a title, then calls
 * loadProducts, which queries the WooCommerce REST API through the woodroid client asynchronously.
 * The callback turns each returned Product into a GenericProductModel, appends it to the shared
 * products list, hides the empty-state animation and attaches a new ProductsAdapter over the whole
 * list. Network failures and empty bodies both end in an error toast. A connectivity check runs on
 * creation and again on every resume.
 */
package qualavia.co.prodcutscategory

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import qualavia.co.Cart
import qualavia.co.R
import qualavia.co.adapters.ProductsAdapter
import qualavia.co.models.GenericProductModel
import qualavia.co.networksync.CheckInternetConnection

import com.airbnb.lottie.LottieAnimationView

import es.dmoral.toasty.Toasty

import me.gilo.woodroid.Woocommerce
import me.gilo.woodroid.models.Product
import me.gilo.woodroid.models.filters.ProductFilter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class Category : AppCompatActivity() {

    private var gridLayoutManager: GridLayoutManager? = null
    private var mRecyclerView: RecyclerView? = null
    private var layout: LinearLayout? = null
    private var loading = false
    private var end = false

    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private var tv_no_item: LottieAnimationView? = null
    private var pageNo = 1
    var titleView: TextView? = null
    /**
     * Collects models across responses: each successful load appends to this list rather than
     * replacing it.
     */
    var products = ArrayList<GenericProductModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_cards)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        titleView = findViewById(R.id.titlec)
        val checkInternetConnection = CheckInternetConnection(this)
        checkInternetConnection.checkConnection()
        val extras = intent.extras
        // Throws if the intent carries no extras. A missing or unrecognised name matches no branch
        // below, so no request is sent and the title stays as laid out.
        val category = extras!!.getString("name")
        // Matching is case-sensitive, so "Bluetooth" would not select this branch. Each branch
        // builds its own filter with a fixed category id and sets the toolbar title.
        if ("bluetooth".equals(category, ignoreCase = false)) {
            val bhf = ProductFilter()
            bhf.setCategory(19)
            loadProducts(bhf)
            titleView!!.setText("Bluetooth HandsFree")
        } else if ("bands".equals(category, ignoreCase = false)) {
            val bands = ProductFilter()
            bands.setCategory(17)
            titleView!!.setText("Smart Bands")
            loadProducts(bands)
        } else if ("powerbank".equals(category, ignoreCase = false)) {
            val powerbanks = ProductFilter()
            powerbanks.setCategory(18)
            titleView!!.setText("Power Banks")
            loadProducts(powerbanks)
        } else if ("laptop".equals(category, ignoreCase = false)) {
            val laptops = ProductFilter()
            laptops.setCategory(26)
            titleView!!.setText("Laptop Accessories")
            loadProducts(laptops)
        } else if ("mobile".equals(category, ignoreCase = false)) {
            val mobile = ProductFilter()
            mobile.setCategory(29)
            titleView!!.setText("Mobile Accessories")
            loadProducts(mobile)
        } else if ("camera".equals(category, ignoreCase = false)) {
            val camera = ProductFilter()
            camera.setCategory(32)
            titleView!!.setText("Cameras / Tripods")
            loadProducts(camera)
        }
        // These lookups come after loadProducts. This works because Retrofit's enqueue delivers
        // the callback on the main thread only after onCreate has returned.
        mRecyclerView = findViewById(R.id.my_recycler_view)
        tv_no_item = findViewById(R.id.tv_no_cards)


        mRecyclerView?.setHasFixedSize(true)
    }

    /**
     * Opens the cart and finishes this activity, so pressing back from the cart does not come back
     * to this category.
     */
    fun viewCart(view: View) {
        startActivity(Intent(this, Cart::class.java))
        finish()
    }

    fun loadProducts(productFilter: ProductFilter) {
        val woocommerce = Woocommerce.Builder()
            .setSiteUrl("https://shop.example")
            .setApiVersion(Woocommerce.API_V2)
            .setConsumerKey("YOUR_CONSUMER_KEY")
            .setConsumerSecret("YOUR_CONSUMER_SECRET")
            .build()
        val productRepository = woocommerce.ProductRepository()
        val productsCall = productRepository.products(productFilter)
        // The request runs asynchronously, and both callbacks run on the main thread, so they may
        // update views directly.
        productsCall.enqueue(object : Callback<List<Product?>?> {
            override fun onFailure(call: Call<List<Product?>?>, t: Throwable) {
                Toasty.error(this@Category, "Something Went Wrong").show()
            }

            override fun onResponse(call: Call<List<Product?>?>, response: Response<List<Product?>?>) {

                val body = response.body()
                Log.d("Response", response.toString())
                // A response without a body, such as one with an HTTP error status, is wrapped in
                // an HttpException and sent through onFailure. It gets the same toast as a network
                // error.
                if (body == null) return onFailure(call, HttpException(response))
                val listProducts = body as List<Product>
                run {
                    var i = 0
                    while (i < listProducts.size) {
                        val model = GenericProductModel()
                        model.cardname = listProducts[i].getName()
                        // A product with no images leaves cardimage null instead of throwing.
                        model.cardimage = listProducts[i].getImages().firstOrNull()?.getSrc()
                        model.carddiscription = listProducts[i].getDescription()
                        model.cardprice = listProducts[i].getPrice()
                        model.url = listProducts[i].getPermalink()
                        model.bsale = listProducts[i].getRegular_price()
                        model.onsale = listProducts[i].isOn_sale()
                        products.add(model)
                        i++
                    }
                }
                Log.d("catsize", "size is " + products.size)
                loading = false
                pageNo++
                tv_no_item!!.setVisibility(View.GONE)
                gridLayoutManager = GridLayoutManager(this@Category, 2)
                mRecyclerView!!.setLayoutManager(gridLayoutManager)
                gridLayoutManager = GridLayoutManager(this@Category, 2)
                // A new adapter is built on every response and replaces the previous one, showing
                // the whole collected list.
                val productsAdapter = ProductsAdapter(this@Category, products, mRecyclerView)
                // Attach the adapter to the recyclerview to populate items
                mRecyclerView!!.setAdapter(productsAdapter)
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // The connection check runs again each time the activity returns to the foreground, not
        // only on creation.
        val checkInternetConnection = CheckInternetConnection(this)
        checkInternetConnection.checkConnection()
    }
}
