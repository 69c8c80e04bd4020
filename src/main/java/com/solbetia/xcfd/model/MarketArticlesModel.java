/*
 * Wraps a list of MarketArticles under market_articles.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class MarketArticlesModel {
    public List<MarketArticles> market_articles;
}
