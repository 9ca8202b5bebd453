/*
 * Shows a two-column grid of shop products, either from a keyword search or from one store
 * category, chosen by the "name" argument. onCreate picks the mode and starts an asynchronous
 * Woocommerce request. onCreateView stores the RecyclerView and empty-state animation that the
 * request callbacks later fill and hide. Each response is mapped product by product into
 * GenericProductModel entries, appended to the shared products list and shown through a new
 * ProductsAdapter. The callbacks dereference views set in onCreateView, so they rely on that
 * having run before a response arrives.
 */
package qualavia.co.Fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import qualavia.co.MainActivity
import qualavia.co.R
import qualavia.co.adapters.ProductsAdapter
import qualavia.co.models.GenericProductModel
import qualavia.co.usersession.Globals
import com.airbnb.lottie.LottieAnimationView
import es.dmoral.toasty.Toasty
import me.gilo.woodroid.Woocommerce
import me.gilo.woodroid.models.Product
import me.gilo.woodroid.models.filters.ProductFilter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Bundle key for the mode string that onCreate compares against "search" and the category names.
 */
private const val ARG_PARAM1 = "name"
private const val ARG_PARAM2 = "query"


class CatagoryFragment : Fragment() {

    /**
     * Grows with every successful response and is never cleared here, so products from earlier
     * responses stay and each new adapter shows the whole list.
     */
    var products: ArrayList<GenericProductModel> = ArrayList()
    /**
     * Raised by one after each response that fills the list: two responses take it from 1 to 3.
     */
    private var pageNo = 1
    private var loading: Boolean = false
    private var end: Boolean = false
    private var mRecyclerView: RecyclerView? = null
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Empty-state animation; it is hidden once a response has products.
     */
    private var tv_no_item: LottieAnimationView? = null
    private var catagory: String? = null
    private var layout: LinearLayout? = null
    private var mLayoutManager: StaggeredGridLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments catagory stays null, no branch below matches, and no request is made.
        arguments?.let {
            catagory = it.getString(ARG_PARAM1)
            Log.d("cata", "name is $catagory")
        }

        // The cast requires the host activity to be a MainActivity; any other host makes it throw
        // before anything loads.
        val mActivity = context as MainActivity

        // The search term comes from Globals.search, not from the fragment arguments, and the
        // title text is left as it is.
        if (catagory.equals("search"))
        {
            val query = Globals.search
            searchProducts(query)
            Log.d("searchterm ",Globals.search)
        }else if (catagory.equals("bluetooth"))
        {

            // Each category branch builds a filter with one fixed numeric category id and sets the
            // activity's title view to a matching label. An unmatched name loads nothing and
            // leaves the grid empty.
            val filter = ProductFilter()
            filter.setCategory(19)
            loadProducts(filter)
            val toolbar = mActivity.findViewById<TextView>(R.id.appname)
            toolbar.setText("Bluetooth HandsFree")
        }else if (catagory.equals("exclusive"))
        {
            val filter = ProductFilter()
            filter.setCategory(44)
            loadProducts(filter)
            val toolbar = mActivity.findViewById<TextView>(R.id.appname)
            toolbar.setText("Exclusive Products")
        }else if (catagory.equals("bands"))
        {
                    val filter = ProductFilter()
                    filter.setCategory(17)
            // Setting the title before or after loadProducts gives the same result, because the
            // request only completes later, in a callback.
            val toolbar = mActivity.findViewById<TextView>(R.id.appname)
            toolbar.setText("Smart Bands")
                    loadProducts(filter)
                   }else if (catagory.equals("powerbank"))
        {
            val filter = ProductFilter()
            filter.setCategory(18)
            val toolbar = mActivity.findViewById<TextView>(R.id.appname)
            toolbar.setText("Power Banks")
            loadProducts(filter)
        }else if (catagory.equals("laptop"))
        {
            val filter = ProductFilter()
            filter.setCategory(26)
            val toolbar = mActivity.findViewById<TextView>(R.id.appname)
            toolbar.setText("Laptop Accessories")
            loadProducts(filter)
        }else if (catagory.equals("mobile"))
        {
            val filter = ProductFilter()
            filter.setCategory(29)
            val toolbar = mActivity.findViewById<TextView>(R.id.appname)
            toolbar.setText("Mobile Accessories")
            loadProducts(filter)
        }else if (catagory.equals("camera"))
        {
            val filter = ProductFilter()
            filter.setCategory(55)
            val toolbar = mActivity.findViewById<TextView>(R.id.appname)
            toolbar.setText("Cameras / Tripods")
            loadProducts(filter)
        }

    }

    /**
     * Stores the views the request callbacks use; onCreate runs before this, so those callbacks
     * must not arrive before it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_catagory, container, false)

        mRecyclerView = root.findViewById(R.id.recyclerview_cata)
        tv_no_item = root.findViewById(R.id.tv_no_cards)

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }


    /**
     * Builds a new client on every call and enqueues the filtered product request. The try block
     * covers only building and enqueueing; the callbacks run later and are outside it.
     */
    fun loadProducts(productFilter: ProductFilter) {

        try {

            val woocommerce = Woocommerce.Builder()
                .setSiteUrl("https://shop.example")
                .setApiVersion(Woocommerce.API_V2)
                .setConsumerKey("ck_YOUR_CONSUMER_KEY")
                .setConsumerSecret("cs_YOUR_CONSUMER_SECRET")
                .build()

            woocommerce.ProductRepository().products(productFilter).enqueue(object : Callback<List<Product>> {
                override fun onResponse(
                    call: Call<List<Product>>,
                    response: Response<List<Product>>
                ) {

                    val productList = response.body()

                    Log.d("Response",response.toString())

                    // An unsuccessful HTTP response leaves the body null; it is shown as a failure.
                    if (productList == null) return onFailure(call, HttpException(response))
                    // Copies each Product's fields into a card model; regular price goes into
                    // bsale, the current price into cardprice.
                    for (p in productList) {
                        val model = GenericProductModel()

                        model.cardname = p.getName()
                        // A product without images gets no card image.
                        model.cardimage = p.getImages().firstOrNull()?.getSrc()
                        model.carddiscription = p.getDescription()
                        model.cardprice = p.getPrice()
                        model.url = p.getPermalink()
                        model.bsale = p.getRegular_price()
                        model.onsale = p.isOn_sale

                        // Appends rather than replaces: twelve products followed by eight more
                        // leave twenty in the list.
                        products.add(model)
                    }

                    Log.d("catsize","size is "+products.size)

                    loading = false

                    pageNo += 1

                    // Hidden even when the server returns an empty list, because only a null body
                    // takes the failure path.
                    tv_no_item!!.setVisibility(View.GONE)

                    mRecyclerView!!.setHasFixedSize(true)

                    // Two columns per row; setting a fresh adapter over the full list redraws
                    // every card, old and new.
                    gridLayoutManager = GridLayoutManager(context, 2)
                    mRecyclerView!!.setLayoutManager(gridLayoutManager)

                    gridLayoutManager = GridLayoutManager(mRecyclerView!!.getContext(), 2)

                    val mAdapter = ProductsAdapter(context, products, mRecyclerView)
                    mRecyclerView!!.setAdapter(mAdapter)

                     }




                // Also reached from onResponse when the body is null. The toast is shown only
                // while the fragment still has a context.
                override fun onFailure(call: Call<List<Product>>, t: Throwable) {
                    if (context != null)
                        Toasty.error(context!!, "Something Went Wrong").show()
                }
            })

        } catch (e: Exception) {

        }

    }


    /**
     * Same mapping and grid setup as loadProducts, but for a keyword search, and a null or empty
     * result leaves the screen instead of showing an empty grid.
     */
    fun searchProducts(query: String?) {

        try {

           val woocommerce = Woocommerce.Builder()
                .setSiteUrl("https://shop.example")
                .setApiVersion(Woocommerce.API_V2)
                .setConsumerKey("ck_YOUR_CONSUMER_KEY")
                .setConsumerSecret("cs_YOUR_CONSUMER_SECRET")
                .build()

            // The query may be null when Globals.search holds nothing; it is passed on to the
            // search call unchanged.
            val prodlist: Call<List<Product>> = woocommerce.ProductRepository().search(query)

            prodlist.enqueue(object : Callback<List<Product>>{
                override fun onResponse(
                    call: Call<List<Product>>,
                    response: Response<List<Product>>
                ) {
                    val productList = response.body()

                    Log.d("Response",response.toString())

                    // Retrofit leaves the body null for unsuccessful HTTP responses, and a search
                    // without matches gives an empty list. Both cases leave this screen.
                    if (productList.isNullOrEmpty())
                    {
                        // The toast needs a context, but leaving the screen does not, so the back
                        // stack is popped either way.
                        if (context != null)
                            Toasty.error(context!!, "No Prodcuts Matched", Toast.LENGTH_LONG).show()

                        // Pops the activity's most recent back stack entry; activity!! throws if
                        // the fragment has been detached by the time the response arrives.
                        activity!!.supportFragmentManager.popBackStack()
                    }else{
                        for (p in productList) {
                            val model = GenericProductModel()

                            model.cardname = p.getName()
                            model.cardimage = p.getImages().firstOrNull()?.getSrc()
                            model.carddiscription = p.getDescription()
                            model.cardprice = p.getPrice()
                            model.url = p.getPermalink()
                            model.bsale = p.getRegular_price()
                            model.onsale = p.isOn_sale

                            // Search results are appended to the same list the category loads use.
                            products.add(model)
                        }

                        loading = false

                        pageNo += 1

                        // Reached only with a non-empty list, so hiding the empty-state animation
                        // here always leaves cards to show.
                        tv_no_item!!.setVisibility(View.GONE)

                        mRecyclerView!!.setHasFixedSize(true)

                        gridLayoutManager = GridLayoutManager(context, 2)
                        mRecyclerView!!.setLayoutManager(gridLayoutManager)

                        gridLayoutManager = GridLayoutManager(mRecyclerView!!.getContext(), 2)

                        val mAdapter = ProductsAdapter(context, products, mRecyclerView)
                        mRecyclerView!!.setAdapter(mAdapter)
                    }


                }

                override fun onFailure(
                    call: Call<List<Product>>,
                    t: Throwable
                ) {
                   // Network or conversion errors end here; unlike an empty search, they leave the
                   // fragment on screen.
                   if (context != null)
                        Toasty.error(context!!, "Something Went Wrong").show()
                }


            })

        } catch (e: Exception) {

        }

    }

}
