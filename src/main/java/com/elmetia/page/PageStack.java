/*
 * Keeps every constructed page in one static list whose last element is the top of the stack.
 * Page's constructor pushes and Page.close removes. closeAll and setRoot close pages from the top
 * down with close(true), so no parent is resumed while the stack is being emptied.
 */
package com.elmetia.page;

import com.kryptanium.util.KTLog;

import java.util.ArrayList;

/**
 * 内部page栈管理 -所有跟页面相关的操作都放这里
 */
public class PageStack{

	/**
	 * 页面栈
	 */
	private static ArrayList<Page> pages = new ArrayList<Page>();
	
	/**
	 * 关闭所有页面
	 */
	public static void closeAll(){
		//复制一份，避免关闭时修改原列表
		ArrayList<Page> tempList = new ArrayList<Page>();
		// Copied because each close calls remove, which would shift the live list during
		// iteration.
		tempList.addAll(pages);
		//从栈顶 依次关闭
		for (int i = tempList.size() - 1; i >= 0 ; i--) {
			Page page = tempList.get(i);
			page.close(true);
		}
		tempList.clear();
		//完毕 清空栈
		pages.clear();
	}
	
	/**
	 * 增加页面到栈
	 * @param page
	 */
	public static void push(Page page){
		// Null is ignored.
		if(page != null){
			pages.add(page);
			KTLog.d("KryptaniumPage", "page created: type=" + page.getClass().getSimpleName() + " hash=" + page.hashCode());
		}
	}
	
	/**
	 * 是否是当前页
	 * @param theClass
	 * @return
	 */
	public static boolean isTopOf(Class<?> theClass) {
		Page top = PageStack.peek();
		// isInstance means a subclass of theClass on top also counts; an empty stack gives false.
		return top != null && theClass.isInstance(top);
	}
	
	/**
	 * 打印所有存活页面
	 */
	public static void dumpPages(){
		if(pages.isEmpty()){
			KTLog.d("KryptaniumPage", "==== No Alive Pages====");
		}else{
			KTLog.d("KryptaniumPage", "==== Alive Pages====");
			for (Page  page : pages) {
				KTLog.d("KryptaniumPage", page.toString());
			}
		}
	}
	
	/**
	 * 从页面栈移除
	 * @param page Page
	 */
	public static void remove(Page page){
		pages.remove(page);
		KTLog.d("KryptaniumPage", "page removed: type=" + page.getClass().getSimpleName() + " hash=" + page.hashCode());
	}
	
	/**
	 * 取栈顶页面
	 * @return
	 */
	public static Page peek(){
		Page page = null;
		if(!pages.isEmpty()){
			page = pages.get(pages.size() - 1);
		}
		return page;
	}
	
	/**
	 * 重置栈的root节点
	 * @param page
	 */
	public static void setRoot(Page page){
		ArrayList<Page> tempList = new ArrayList<Page>();
		tempList.addAll(pages);
		//从栈顶 依次关闭
		for (int i = tempList.size() - 1; i >= 0 ; i--) {
			Page temp = tempList.get(i);
			// For [A, B, C] and setRoot(B), C then A are closed and the list ends as [B]; a page
			// that was not on the stack becomes the only entry.
			if(page != temp){
				temp.close(true);
			}
		}
		tempList.clear();
		//完毕 清空栈
		pages.clear();
		pages.add(page);
	}
}
