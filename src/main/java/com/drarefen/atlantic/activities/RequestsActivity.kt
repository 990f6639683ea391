/*
 * Shows the request logs stored in the "requestDetails" Paper book as a list with the newest
 * first, and lets the user wipe them. onCreate sets up the toolbar, the delete button and the
 * adapter before calling loadDataFromBook, because both the load and the delete callbacks write to
 * the adapter. Reads and deletion run on the io scheduler and deliver their results on the main
 * thread. Every subscription goes into one CompositeDisposable, which onDestroy clears.
 */
package com.drarefen.atlantic.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drarefen.atlantic.R
import com.drarefen.atlantic.adapters.RequestLogPageAdapter
import com.drarefen.atlantic.helpers.RxPaperHelper
import fr.talvolin.middleware.model.RequestLogDetails
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class RequestsActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar

    private lateinit var requestLogPageAdapter: RequestLogPageAdapter
    /**
     * Holds the load and delete subscriptions so that onDestroy can cancel them together.
     */
    val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requests)

        toolbar = findViewById(R.id.request_toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<FloatingActionButton>(R.id.delete_request_floating_button).setOnClickListener {
            // Destroys the whole book, then replaces the list with an empty ArrayList once
            // destroyBook signals on the main thread.
            RxPaperHelper.destroyBook("requestDetails")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requestLogPageAdapter.setData(ArrayList())
                }
                .addTo(disposable)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.request_log_page_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts empty and is filled later by loadDataFromBook. The delete click handler above can
        // only fire after onCreate finishes, so it always finds this adapter set.
        requestLogPageAdapter = RequestLogPageAdapter(ArrayList())
        recyclerView.adapter = requestLogPageAdapter

        loadDataFromBook()
    }

    private fun loadDataFromBook() {

        // onNext fills this accumulator, and only onComplete hands it to the adapter, so nothing
        // shows until every key has been read.
        val requestLogData = ArrayList<RequestLogDetails>()

        // concatMap reads keys one at a time in key order. If reading a key fails,
        // onErrorResumeNext swaps in an empty stream, so that entry is skipped instead of ending
        // the load.
        RxPaperHelper.getAllBookKeys("requestDetails")
            .subscribeOn(Schedulers.io())
            .toObservable()
            .concatMap { keys ->
                Observable.fromIterable(keys)
                    .subscribeOn(Schedulers.io())
                    .concatMap { key ->
                        RxPaperHelper.readData<RequestLogDetails>(
                            "requestDetails",
                            key
                        ).toObservable()
                            .onErrorResumeNext(Observable.empty<RequestLogDetails>())
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RequestLogDetails> {
                override fun onComplete() {
                    // Sorting by descending requestTime puts a log with time 200 above one with
                    // time 100.
                    requestLogPageAdapter.setData(requestLogData.sortedByDescending { it.requestTime }) // sort by time stamp here, use last request at the top
                }

                override fun onSubscribe(d: Disposable) {
                    disposable.add(d)
                }

                override fun onNext(t: RequestLogDetails) {
                    requestLogData.add(t)
                }

                // Only a failure to list the keys gets here. The stream then ends without
                // onComplete, so the adapter keeps its previous data.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * The toolbar's up arrow closes the screen, and the super call still runs for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes pending reads or deletes so their callbacks no longer touch the adapter once
        // the activity is gone.
        disposable.clear()
    }
}
