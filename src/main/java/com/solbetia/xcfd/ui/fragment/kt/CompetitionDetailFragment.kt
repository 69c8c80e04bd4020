/*
 * Fragment showing a trading competition's time range and up to seven award cards. bindDetail
 * takes the detail model, shows or hides the container, writes the time text and passes each award
 * by its list index to bindPrizeAward (indexes 0 to 2) or bindRankAward (indexes 3 to 6). The root
 * view is inflated once and returned again on later onCreateView calls. Every bind method reads
 * mRootView, so onCreateView must have run first, or the lateinit access throws.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.solbetia.app.R
import com.solbetia.xcfd.model.TradingCompetitionDetailModel
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment

class CompetitionDetailFragment : ExtendBaseFragment() {
    /**
     * Filled from the ARG_PARAM1 argument set by newInstance; stays null when the fragment has no
     * arguments.
     */
    private var param1: String? = null
    /**
     * Set once the layout is inflated, so later onCreateView calls return the same mRootView
     * instead of inflating again, and text and backgrounds set by the bind methods stay on that
     * view.
     */
    private var viewCreated = false
    lateinit var mRootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getArguments() != null) {
            param1 = getArguments()!!.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        if (viewCreated) {
            return mRootView
        }
        mRootView = inflater.inflate(R.layout.fragment_competition_detail, container, false)
        viewCreated = true
        return mRootView
    }

    fun bindRankAward(pos: Int, award: TradingCompetitionDetailModel.Award) {
        // Builds the rank label: equal bounds give a single place, e.g. start 4 and end 4 give
        // No.4, while start 4 and end 10 give No.4~No.10.
        var rank = ""
        if (award.start_ranking == award.end_ranking) {
            rank = "No." + award.start_ranking
        } else {
            rank = "No." + award.start_ranking + "~No." + award.end_ranking
        }
        var card: View? = null
        // Positions 3 to 6 pick the fourth to seventh card containers; any other position falls
        // back to the fourth container.
        when (pos) {
            3 -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer4)
            4 -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer5)
            5 -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer6)
            6 -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer7)
            else -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer4)
        }

        // Only positions 3 to 6 are styled, each with its own background; for any other position
        // the fallback card is looked up but left unchanged.
        when (pos) {
            3 -> {
                card!!.setBackground(getDrawableCompat(R.drawable.zjj_bg_one))
                (card.findViewById<View>(R.id.fcd_cll_rank11_title) as TextView).setText(rank)
                (card.findViewById<View>(R.id.fcd_cll_rank11_desc) as TextView)
                        .setText(award.item_summary)
            }
            4 -> {
                card!!.setBackground(getDrawableCompat(R.drawable.zjj_bg_two))
                (card.findViewById<View>(R.id.fcd_cll_rank11_title) as TextView).setText(rank)
                (card.findViewById<View>(R.id.fcd_cll_rank11_desc) as TextView)
                        .setText(award.item_summary)
            }
            5 -> {
                card!!.setBackground(getDrawableCompat(R.drawable.zjj_bg_three))
                (card.findViewById<View>(R.id.fcd_cll_rank11_title) as TextView).setText(rank)
                (card.findViewById<View>(R.id.fcd_cll_rank11_desc) as TextView)
                        .setText(award.item_summary)
            }
            6 -> {
                card!!.setBackground(getDrawableCompat(R.drawable.zjj_bg_four))
                (card.findViewById<View>(R.id.fcd_cll_rank11_title) as TextView).setText(rank)
                (card.findViewById<View>(R.id.fcd_cll_rank11_desc) as TextView)
                        .setText(award.item_summary)
            }
        }
    }

    /**
     * Uses the same rank label rule as bindRankAward, for the three prize cards, which also show a
     * fixed title per card and the award name.
     */
    fun bindPrizeAward(pos: Int, award: TradingCompetitionDetailModel.Award) {
        var rank = ""
        if (award.start_ranking == award.end_ranking) {
            rank = "No." + award.start_ranking
        } else {
            rank = "No." + award.start_ranking + "~No." + award.end_ranking
        }

        var card: View? = null
        // Positions 0 to 2 pick the first three containers; other positions fall back to the
        // first, which the next when leaves untouched.
        when (pos) {
            0 -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer1)
            1 -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer2)
            2 -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer3)
            else -> card = mRootView.findViewById<View>(R.id.fcd_cll_continer1)
        }

        when (pos) {
            0 -> {
                card!!.setBackground(getDrawableCompat(R.drawable.jl_bg_one))
                (card.findViewById<View>(R.id.fcd_tv_1) as TextView).setText("一等奖")
                (card.findViewById<View>(R.id.fcd_tv_2) as TextView).setText(rank)
                (card.findViewById<View>(R.id.fcd_tv_3) as TextView).setText(award.item_name)
                (card.findViewById<View>(R.id.fcd_tv_4) as TextView).setText(award.item_summary)
            }
            1 -> {
                card!!.setBackground(getDrawableCompat(R.drawable.jl_bg_two))
                (card.findViewById<View>(R.id.fcd_tv_1) as TextView).setText("二等奖")
                (card.findViewById<View>(R.id.fcd_tv_2) as TextView).setText(rank)
                (card.findViewById<View>(R.id.fcd_tv_3) as TextView).setText(award.item_name)
                (card.findViewById<View>(R.id.fcd_tv_4) as TextView).setText(award.item_summary)
            }
            2 -> {
                card!!.setBackground(getDrawableCompat(R.drawable.jl_bg_three))
                (card.findViewById<View>(R.id.fcd_tv_1) as TextView).setText("三等奖")
                (card.findViewById<View>(R.id.fcd_tv_2) as TextView).setText(rank)
                (card.findViewById<View>(R.id.fcd_tv_3) as TextView).setText(award.item_name)
                (card.findViewById<View>(R.id.fcd_tv_4) as TextView).setText(award.item_summary)
            }
        }
    }

    fun bindDetail(detail: TradingCompetitionDetailModel.TradingCompetitionDetail?) {
        // A null detail hides the container with INVISIBLE, so it still takes its layout space; a
        // non-null one makes it visible before binding.
        if (detail == null) {
            (mRootView.findViewById<View>(R.id.fcd_ll_continer) as LinearLayout).setVisibility(View.INVISIBLE)
        } else {
            (mRootView.findViewById<View>(R.id.fcd_ll_continer) as LinearLayout).setVisibility(View.VISIBLE)
            val path = mRootView.findViewById<View>(R.id.fcd_tv_date) as TextView
            // The begin and end values are joined as the model holds them, with no date
            // formatting.
            path.setText("比赛时间：" + detail.begin_dt + "---" + detail.end_dt)

            val awards = detail.items
            // A null or empty items list returns after the time text is set, leaving cards from
            // any earlier bind as they were.
            if (ObjectUtils.isEmpty(awards)) {
                return
            }
            // The first three awards fill the prize cards, the next four the rank cards
            var pos = 0
            for (award in awards!!) {
                // Trace: pos 0 to 2 fail this test and go to bindPrizeAward; pos 3 to 6 pass it
                // and fail the inner test, reaching bindRankAward; pos 7 and later match neither
                // branch, so awards past the seventh are not shown.
                if (pos < 0 || 2 < pos) {
                    if (3 > pos || 6 < pos) {

                    } else {
                        bindRankAward(pos, award)
                    }
                } else {
                    bindPrizeAward(pos, award)
                }
                pos++
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val ARG_PARAM1 = "param1"

        /**
         * Stores param1 in the arguments bundle, which onCreate reads back.
         */
        fun newInstance(param1: String): Fragment {
            var fragment = CompetitionDetailFragment()
            var args = Bundle()
            args.putString(ARG_PARAM1, param1)
            fragment.setArguments(args)
            return fragment
        }
    }

}
