/*
 * Clamps a 1-based page number into range and keeps a sublist view of the rows on that page.
 */
package com.melnetor.util.ui;

import java.util.List;
import java.util.Map;

/**
 * 分页：从整个列表中取出一页
 *
 */
public class Paginate {
	private List<Map<String, String>> list;
	private int pageIndex;
	private int maxPages;

	public Paginate(List<Map<String, String>> dataList, int pageIndex, int pageSize) {
		// Ceiling division with a floor of one page: 25 rows at 10 per page give 3 pages, and an
		// empty list still gives 1.
		maxPages = Math.max(1, (dataList.size() + pageSize - 1) / pageSize);
		// Page 0 becomes 1, and page 9 of 3 becomes 3.
		this.pageIndex = Math.min(Math.max(pageIndex, 1), maxPages);
		int from = (this.pageIndex - 1) * pageSize;
		// subList is a view backed by dataList.
		list = dataList.subList(from, Math.min(from + pageSize, dataList.size()));
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getMaxPages() {
		return maxPages;
	}

	public List<Map<String, String>> getList() {
		return list;
	}
}
