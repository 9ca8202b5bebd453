/*
 * Builds a shop home screen with an image slider from a fixed list of URLs, a two-column product
 * grid loaded page by page from a WooCommerce store, and a button that opens a WhatsApp chat.
 * onCreateView binds the views, reads the user's details from the session, requests the first page
 * and fills the slider. Each successful response appends to products, advances pageNo, rebuilds
 * the adapter and reinstalls a scroll listener on the outer NestedScrollView. That listener
 * requests the next page when the user scrolls to the bottom. The loading and end flags stop a
 * second request while one is in flight and stop all requests after the last page.
 */
package qualavia.co.Fragments

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import qualavia.co.MainActivity
import qualavia.co.R
import qualavia.co.adapters.ProductsAdapter
import qualavia.co.models.GenericProductModel
import qualavia.co.networksync.CheckInternetConnection
import qualavia.co.usersession.UserSession

import com.airbnb.lottie.LottieAnimationView
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.crossfadedrawerlayout.view.CrossfadeDrawerLayout

import java.util.ArrayList
import java.util.HashMap

import me.gilo.woodroid.Woocommerce
import me.gilo.woodroid.models.Product

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MainFragment : Fragment() {
    var crossfadeDrawerLayout: CrossfadeDrawerLayout? = null

    private var recyclerView: RecyclerView? = null
    /**
     * Holds every product loaded so far, across all pages. It is never cleared, so each page is
     * appended and the adapter always receives the whole list.
     */
    var products: ArrayList<GenericProductModel>? = ArrayList()
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Next page to request, starting at 1. It grows only after a successful response, so a request
     * made after a failure asks for the same page again.
     */
    private var pageNo = 1

    /**
     * True while a page request is in flight. The scroll listener checks it so that repeated
     * scroll events cannot start overlapping requests.
     */
    private var loading = false
    /**
     * Set once a page returns fewer than 17 items and never reset, which stops any further page
     * requests for this fragment.
     */
    private var end = false

    private var sliderShow: SliderLayout? = null

    private var scrollView: NestedScrollView? = null

    /**
     * Details map read from UserSession. A lookup of a missing key gives null for that field.
     */
    private var user: HashMap<String, String>? = null
    private var name: String? = null
    private var email: String? = null
    private var mobile: String? = null
    private var photo: String? = null
    private var first_time: String? = null

    private var session: UserSession? = null

    private var looading: LottieAnimationView? = null
    private var layout: LinearLayout? = null
    private var fab: FloatingActionButton? = null

    private var isScrolling = false
    private var currentItems: Int = 0
    private var totalItems: Int = 0
    private var scrollOutItems: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view is not attached to container here; the fragment manager attaches the returned
        // view.
        val view = inflater.inflate(R.layout.fragment_main, container, false)!!
        recyclerView = view.findViewById(R.id.p_recycler)
        looading = view.findViewById(R.id.animation_loaidng)
        layout = view.findViewById(R.id.layout_text)
        scrollView = view.findViewById(R.id.scrollview)
        sliderShow = view.findViewById(R.id.slider)
        fab = view.findViewById(R.id.fab)

        //check for connectivity
        CheckInternetConnection(context).checkConnection()

        getValues()

        fab!!.setOnClickListener {
            openWhatsApp()
        }

        // Returns at once; the products arrive later in the Retrofit callback.
        loadProdcuts(pageNo)

        // The cast needs the fragment to be hosted by MainActivity and throws ClassCastException
        // otherwise. The title view belongs to the activity's layout, not to this fragment.
        val appName = (context as MainActivity).findViewById<TextView>(R.id.appname)!!
        appName.setText("Demo Shop")

        inflateImageSlider()


        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * The !! on context requires the fragment to be attached, which holds inside onCreateView.
     */
    private fun getValues() {
        //session
        session = UserSession(context!!.applicationContext)
        session!!.isLoggedIn

        user = session!!.userDetails
        name = user!!["name"]
        email = user!!["email"]
        mobile = user!!["mobile"]
        photo = user!!["photo"]

    }

    /**
     * Adds one DefaultSliderView per URL, in list order, then places the page indicator at the
     * bottom right.
     */
    private fun inflateImageSlider(){
        val slides = arrayListOf("https://shop.example/wp-content/uploads/2019/09/mi_band_4.jpg",
            "https://shop.example/wp-content/uploads/2019/09/pw_bank.jpg", "https://shop.example/wp-content/uploads/2019/10/delivery.png",
            "https://shop.example/wp-content/uploads/2019/10/prices.png",
            "https://shop.example/wp-content/uploads/2019/10/original.png")

        for (slide in slides) {
            val textSliderView = DefaultSliderView(context)
            textSliderView.image(slide)
            sliderShow!!.addSlider(textSliderView)
        }
        sliderShow!!.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom)
    }

    /**
     * Requests page start and appends its products to the grid. Spinner and loading are set before
     * the call and cleared in both callbacks, so every path that reaches a callback ends the
     * loading state.
     */
    fun loadProdcuts(start: Int) {
        try {
            loading = true
            looading!!.visibility = View.VISIBLE
            layout!!.visibility = View.VISIBLE

            // A new client is built on every call, including each later page.
            val woocommerce = Woocommerce.Builder()
                .setSiteUrl("https://shop.example")
                .setApiVersion(Woocommerce.API_V2)
                .setConsumerKey("YOUR_CONSUMER_KEY")
                .setConsumerSecret("YOUR_CONSUMER_SECRET")
                .build()

            // Asks for page start with 18 products per page; the size check in onResponse relies
            // on this page size.
            woocommerce.ProductRepository().products(start, 18)
                .enqueue(object : Callback<List<Product>> {
                    // Shows a toast and ends the loading state. pageNo is left unchanged.
                    override fun onFailure(call: Call<List<Product>>, t: Throwable) {
                        Toast.makeText(
                            context,
                            "something went wrong, please check your netwrok",
                            Toast.LENGTH_LONG
                        ).show()
                        looading!!.visibility = View.GONE
                        layout!!.visibility = View.GONE
                        loading = false
                    }

                    override fun onResponse(
                        call: Call<List<Product>>,
                        response: Response<List<Product>>
                    ) {
                        // Retrofit gives a null body for non-2xx responses. That case goes to
                        // onFailure with an HttpException built from the response.
                        val productList = response.body()
                        Log.d("Response", response.toString())
                        if (productList == null) return onFailure(call, HttpException(response))

                        // Example: a page with 12 items sets end, while a full page of 18 leaves
                        // it false so scrolling can load more.
                        if (productList.size < 17) {
                            end = true
                        }

                        for (product in productList) {
                            val model = GenericProductModel()

                            model.cardname = product.getName()
                            // Uses the first image's src, or null when the product has no images.
                            model.cardimage = product.getImages().firstOrNull()?.getSrc()
                            model.carddiscription = product.getDescription()
                            model.cardprice = product.getPrice()
                            model.url = product.getPermalink()
                            // bsale gets the regular price, while cardprice above holds the
                            // current price, which can differ when the product is on sale.
                            model.bsale = product.getRegular_price()
                            model.onsale = product.isOn_sale()
                            model.cardid = product.getId()

                            products!!.add(model)
                        }

                        looading!!.visibility = View.GONE
                        layout!!.visibility = View.GONE
                        loading = false
                        pageNo += 1

                        // Turning off nested scrolling lets the grid scroll with the outer
                        // NestedScrollView, which is why paging is driven by that view's scroll
                        // events.
                        recyclerView!!.isNestedScrollingEnabled = false
                        // A new two-column manager and a new adapter are made for every page, so
                        // the grid is rebound from the full product list each time.
                        gridLayoutManager = GridLayoutManager(context, 2)
                        recyclerView!!.layoutManager = gridLayoutManager
                        gridLayoutManager = GridLayoutManager(recyclerView!!.context, 2)

                        val adapter =
                            ProductsAdapter(context, products, recyclerView)
                        recyclerView!!.adapter = adapter

                        // Setting the listener replaces the one from the previous page, so only
                        // one listener is active at a time.
                        scrollView!!
                            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                                if (v.getChildAt(v.childCount - 1) != null) {
                                    // diff is the largest scroll offset. Example: content 3000 px
                                    // tall in a 1200 px view gives diff 1800, so reaching scrollY
                                    // 1800 counts as the bottom.
                                    val diff = v.getChildAt(v.childCount - 1).measuredHeight - v
                                        .measuredHeight
                                    if (scrollY >= diff) { // end of scroll
                                        // Only a downward scroll triggers loading; scrolling back
                                        // up at the bottom does not.
                                        if (scrollY > oldScrollY) {
                                            val manager = recyclerView!!.layoutManager as GridLayoutManager
                                            val visibleItemCount = manager.childCount
                                            val totalItemCount = manager.itemCount
                                            val firstVisibleItemPosition = manager
                                                .findFirstVisibleItemPosition()

                                            if (!loading && !end) {
                                                // True when the last item is on screen. Example:
                                                // first visible 30, visible 6, total 36 gives 36 >=
                                                // 36, so the next page loads.
                                                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                                                    loadProdcuts(pageNo)

                                                }
                                            }
                                        }
                                    }
                                }
                            })
                    }
                })
        } catch (exc: Exception) {

        }

    }

    /**
     * If WhatsApp is installed, opens its conversation screen for a fixed number. Otherwise shows
     * a toast and opens the store listing.
     */
    private fun openWhatsApp() {
        try {
            if (whatsappInstalledOrNot("com.whatsapp")) {
                val sendIntent = Intent("android.intent.action.MAIN")
                //Remove all zeros or + or - before your number.
                sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                // stripSeparators removes separator characters such as spaces and dashes; the jid
                // is the digits followed by WhatsApp's user domain.
                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("925550100000") + "@s.whatsapp.net")
                startActivity(sendIntent)

            } else {
                // The market scheme needs a store app. Without one, startActivity throws
                // ActivityNotFoundException, which the catch below absorbs.
                val uri = Uri.parse("market://details?id=com.whatsapp")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
                startActivity(goToMarket)
            }

        } catch (e: Exception) {

        }

    }

    /**
     * Takes a package name, not a URI. getPackageInfo throws NameNotFoundException when the
     * package is absent, which makes the result false.
     */
    private fun whatsappInstalledOrNot(uri: String): Boolean {
        val pm = context!!.packageManager
        var app_installed = false
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }
        return app_installed
    }

}
