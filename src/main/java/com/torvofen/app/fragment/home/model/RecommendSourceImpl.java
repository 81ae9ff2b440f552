/*
 * Empty implementation of RecommendSource, created by FragmentPresenter's constructor.
 */
package com.torvofen.app.fragment.home.model;

public class RecommendSourceImpl implements RecommendSource {
}
