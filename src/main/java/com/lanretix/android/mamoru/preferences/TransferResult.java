/*
 * Gson-serialized counters for one module's transfer: item counts for success, failure and total,
 * plus byte sizes and progress values. All values are set at construction, and the class only
 * offers getters afterwards.
 */
package com.lanretix.android.mamoru.preferences;

import com.google.gson.annotations.SerializedName;

/**
 * 転送結果
 */
public class TransferResult {
  @SerializedName("successCount")   private int successCount = 0;
  @SerializedName("failedCount")    private int failedCount = 0;
  @SerializedName("totalCount")     private int totalCount = 0;

  @SerializedName("progressMax")    private long progressMax = 0;
  @SerializedName("progress")       private long progress = 0;
  @SerializedName("successSize")    private long successSize = 0;
  @SerializedName("totalSize")      private long totalSize = 0;

  public TransferResult() {

  }

  public TransferResult(int successCount, int failedCount, int totalCount,
                        long successSize, long totalSize, long progress, long progressMax) {
    this.successCount = successCount;
    this.failedCount = failedCount;
    this.totalCount = totalCount;
    this.successSize = successSize;
    this.totalSize = totalSize;
    this.progress = progress;
    this.progressMax = progressMax;
  }

  public int getFailedCount() {
    return failedCount;
  }

  public int getSuccessCount() {
    return successCount;
  }

  public long getSuccessSize() {
    return successSize;
  }

  public int getTotalCount() {
    return this.totalCount;
  }

  /**
   * Complete only when a total is known: 5 successes out of 5 gives true, while a total of 0 gives
   * false even with no failures.
   */
  public boolean isComplete() {
    return 0 != totalCount && successCount >= totalCount;
  }

  /**
   * The labels carry an m prefix that differs from the JSON keys, so log output does not use the
   * stored names.
   */
  @Override
  public String toString() {
    return "Result{" +
        "mSuccessCount=" + successCount +
        ", mFailedCount=" + failedCount +
        ", mTotalCount=" + totalCount +
        ", mProgressMax=" + progressMax +
        ", mProgress=" + progress +
        ", mSuccessSize=" + successSize +
        ", mTotalSize=" + totalSize +
        '}';
  }
}
