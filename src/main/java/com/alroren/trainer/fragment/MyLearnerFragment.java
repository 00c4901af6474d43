/*
 * Inflates the learner layout and lets setPages put two new learner-list fragments, ongoing first,
 * in its pager with the shared tab behaviour.
 */
package com.alroren.trainer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alroren.trainer.R;

/**
 * 我的学员：进行中（MyLearnerIngFragment）与已完成（MyLearnerCommitFragment）两页
 */
public class MyLearnerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_learner, container, false);
		setPages(view, R.id.learner_pager, new MyLearnerIngFragment(), new MyLearnerCommitFragment());
		return view;
	}
}
