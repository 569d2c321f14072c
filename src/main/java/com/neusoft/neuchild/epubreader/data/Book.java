/*
 * Holds one book's catalog, pricing, age-range, file-location, download-progress and rating data
 * as plain fields, each with a getter and setter, plus one setter that stores nothing. The
 * constructor seeds sentinel values: -1 for the sort order and the category, shelf, store and
 * publisher numbers, "-1" for the id, "0" for both sizes, "1" for orientation, and zero for the
 * download count and both long times. Most numbers, sizes and dates are kept as strings, so
 * callers parse them themselves. Instances can go through standard Java serialization because the
 * class implements Serializable and every field is a String or a primitive.
 */
package com.neusoft.neuchild.epubreader.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization identity is computed from the class shape
 * and changes whenever fields or methods are added or removed.
 */
public class Book implements Serializable {
  /**
   * Starts as the string "-1" from the constructor, not null.
   */
  private String id ;
  private String name;
  /**
   * ages holds a single text value while ages_from and ages_to hold the range bounds as separate
   * strings; nothing here checks the three against each other.
   */
  private String ages;
  private String ages_from;
  private String ages_to;
  /**
   * Each remote path field has a matching *Local field, and the class does not keep the pairs in
   * step.
   */
  private String filePathLocal;
  private String thumbPath;
  private String thumbPathLocal;
  private String imagePath;
  private String imagePathLocal;
  private String fileupdatetime;
  /**
   * ext, extSd and extTr are independent; setExtSd and setExtTr both take a parameter named ext
   * but each writes only its own field.
   */
  private String ext;
  private String extSd ;
  private String extTr;
  private String orientation;
  private String publisher;
  private String publisher_short_name;
  private String price;
  private String original_price;
  private String desc;
  private int pay_status;
  private int sort_order;
  private int autoPage;
  private int bookVipState;
  private int supportRecord;
  private String payCode;
  /**
   * Both sizes are strings set to "0" by the constructor, so a fresh Book parses to zero; later
   * values are stored without validation.
   */
  private String totalSize ;
  private String currentSize ;
  /**
   * A long starting at 0L, distinct from the string fileupdatetime above.
   */
  private long updatetime;
  private String decompressingFilesSize;
  private String pubdate;
    private String pubdetaildate;
  private String purchaseTime;
  private String fileUrlForSD;
  private String fileUrlForProbation;
  private String fileSizeSd;
  private String fileSizeProbation;
  private String isCopySd;
  private String isCopy;
  private String epubList;

  private int cateId;
  private int booshelfBook ;
  private int bookstoreBook;
  private int publisherId;
  private String score_average;
  private String raters;

  public void setRegionalRestriction(String regionalRestriction) {
  }

  public String getFree_tag() {
    return free_tag;
  }

  public void setFree_tag(String free_tag) {
    this.free_tag = free_tag;
  }

  /**
   * Declared after the methods that use it, which Java permits for instance fields; it starts as
   * null.
   */
  private String free_tag;

  public String getOriginal_price() {
    return original_price;
  }
  public void setOriginal_price(String original_price) {
    this.original_price = original_price;
  }

  public int getBookVipState() {
    return bookVipState;
  }
  public void setBookVipState(int bookVipState) {
    this.bookVipState = bookVipState;
  }
  public int getAutoPage() {
    return autoPage;
  }
  public void setAutoPage(int autoPage) {
    this.autoPage = autoPage;
  }
  public int getSupportRecord() {
    return supportRecord;
  }
  public void setSupportRecord(int supportRecord) {
    this.supportRecord = supportRecord;
  }
  public String getEpubList() {
    return epubList;
  }
  public void setEpubList(String epubList) {
    this.epubList = epubList;
  }
  /**
   * downloadNum and operatetime sit here among the methods but are still set to zero in the
   * constructor.
   */
  private int downloadNum;

  private long operatetime;

  public String getPurchaseTime() {
    return purchaseTime;
  }
  public void setPurchaseTime(String purchaseTime) {
    this.purchaseTime = purchaseTime;
  }
  public String getExtSd() {
    return extSd;
  }

  public String getExtTr() {
    return extTr;
  }

  public void setExtSd(String ext) {
    this.extSd = ext;
  }

  public void setExtTr(String ext) {
    this.extTr = ext;
  }

  /**
   * Every String field not assigned here stays null, so "unset" checks must compare against -1,
   * "-1", "0" or 0L for the fields below and against null for the rest.
   */
  public Book() {
    // Worked case: new Book().getId() returns "-1" and getCateId() returns -1 until a setter runs.
    this.id = "-1";
    this.sort_order = -1;
    this.orientation = "1";
    this.updatetime = 0l;
	  this.totalSize="0";
	  this.currentSize ="0";
    this.pay_status = 0;
    this.cateId = -1;
    this.booshelfBook = -1;
    this.bookstoreBook = -1;
    this.downloadNum =0;
    this.operatetime = 0L;
    this.publisherId = -1;
  }

  public String getId() {
    return id;
  }

  /**
   * Stores the argument as given, including null, replacing the "-1" default.
   */
  public void setId(String xuid) {
    this.id = xuid;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPubdate() {
    return pubdate;
  }

  public void setPubdate(String pubdate) {
    this.pubdate = pubdate;
  }

  public int getSort_order() {
    return sort_order;
  }

  public void setSort_order(int sort_order) {
    this.sort_order = sort_order;
  }

  public String getOrientation() {
    return orientation;
  }

  public void setOrientation(String orientation) {
    this.orientation = orientation;
  }

  public long getUpdatetime() {
    return updatetime;
  }

  public void setUpdatetime(long updatetime) {
    this.updatetime = updatetime;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getFilePathLocal() {
    return filePathLocal;
  }

  public void setFilePathLocal(String filePathLocal) {
    this.filePathLocal = filePathLocal;
  }

  public String getExt() {
    return ext;
  }

  public void setExt(String ext) {
    this.ext = ext;
  }

  public String getImagePath() {
    return imagePath;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public String getImagePathLocal() {
    return imagePathLocal;
  }

  public void setImagePathLocal(String imagePathLocal) {
    this.imagePathLocal = imagePathLocal;
  }

  public String getThumbPath() {
    return thumbPath;
  }

  public void setThumbPath(String thumbPath) {
    this.thumbPath = thumbPath;
  }

  public String getThumbPathLocal() {
    return thumbPathLocal;
  }

  public void setThumbPathLocal(String thumbPathLocal) {
    this.thumbPathLocal = thumbPathLocal;
  }

  public String getFileupdatetime() {
    return fileupdatetime;
  }

  /**
   * Writes fileupdatetime, not the long updatetime field, despite the parameter name.
   */
  public void setFileupdatetime(String updatetime) {
    this.fileupdatetime = updatetime;
  }

  public String getTotalSize() {
    return totalSize;
  }

  /**
   * Stores the text unchanged; nothing checks that it parses as a number or that currentSize stays
   * at or below it.
   */
  public void setTotalSize(String totalSize) {
    this.totalSize = totalSize;
  }

  public String getCurrentSize() {
    return currentSize;
  }

  public void setCurrentSize(String currentSize) {
    this.currentSize = currentSize;
  }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }




    public String getAges() {
        return ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    public String getAges_from() {
        return ages_from;
    }

    public void setAges_from(String ages_from) {
        this.ages_from = ages_from;
    }

    public String getAges_to() {
        return ages_to;
    }

    public void setAges_to(String ages_to) {
        this.ages_to = ages_to;
    }

  public String getPublisher() {
    return publisher;
  }

  public void setPublisher(String publisher) {
    this.publisher = publisher;
  }

  public String getPublisher_short_name() {
    return publisher_short_name;
  }

  public void setPublisher_short_name(String publisher_short_name) {
    this.publisher_short_name = publisher_short_name;
  }
  public int getCateId() {
    return cateId;
  }
  public void setCateId(int cateId) {
    this.cateId = cateId;
  }

  public int getBooshelfBook() {
    return booshelfBook;
  }

  public void setBooshelfBook(int booshelfBook) {
    this.booshelfBook = booshelfBook;
  }

  public int getBookstoreBook() {
    return bookstoreBook;
  }

  public void setBookstoreBook(int bookstoreBook) {
    this.bookstoreBook = bookstoreBook;
  }

  public int getDownloadNum() {
    return downloadNum;
  }

  public void setDownloadNum(int downloadNum) {
    this.downloadNum = downloadNum;
  }

  public String getDecompressingFilesSize() {
    return decompressingFilesSize;
  }

  public void setDecompressingFilesSize(String decompressingFilesSize) {
    this.decompressingFilesSize = decompressingFilesSize;
  }

  public String getPubdetaildate() {
    return pubdetaildate;
  }

  public void setPubdetaildate(String pubdetaildate) {
    this.pubdetaildate = pubdetaildate;
  }
  public long getOperatetime() {
    return operatetime;
  }

  /**
   * A long like updatetime, set only here and in the constructor.
   */
  public void setOperatetime(long operatetime) {
    this.operatetime = operatetime;
  }


  public int getPublisherId() {
    return publisherId;
  }

  public void setPublisherId(int publisherId) {
    this.publisherId = publisherId;
  }

  public String getFileUrlForSD() {
    return fileUrlForSD;
  }

  public void setFileUrlForSD(String fileUrlForSD) {
    this.fileUrlForSD = fileUrlForSD;
  }

  public String getFileUrlForProbation() {
    return fileUrlForProbation;
  }

  public void setFileUrlForProbation(String fileUrlForProbation) {
    this.fileUrlForProbation = fileUrlForProbation;
  }

  public String getFileSizeSd() {
    return fileSizeSd;
  }

  public void setFileSizeSd(String fileSizeSd) {
    this.fileSizeSd = fileSizeSd;
  }

  public String getFileSizeProbation() {
    return fileSizeProbation;
  }

  public void setFileSizeProbation(String fileSizeProbation) {
    this.fileSizeProbation = fileSizeProbation;
  }

  public String getIsCopySd() {
    return isCopySd;
  }

  public String getIsCopy() {
    return isCopy;
  }

  /**
   * isCopySd and isCopy are strings rather than booleans, so callers compare text values.
   */
  public void setIsCopySd(String isCopySd) {
    this.isCopySd = isCopySd;
  }

  public void setIsCopy(String isCopy) {
    this.isCopy = isCopy;
  }

  public String getPayCode() {
    return payCode;
  }

  public void setPayCode(String payCode) {
    this.payCode = payCode;
  }

  public String getScore_average() {
    return score_average;
  }

  public void setScore_average(String score_average) {
    this.score_average = score_average;
  }

  public String getRaters() {
    return raters;
  }

  public void setRaters(String raters) {
    this.raters = raters;
  }
}
