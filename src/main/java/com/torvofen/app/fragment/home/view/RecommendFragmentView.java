package com.torvofen.app.fragment.home.view;

/**
 * The view FragmentPresenter keeps; it calls nothing on it.
 */
public interface RecommendFragmentView {
}
