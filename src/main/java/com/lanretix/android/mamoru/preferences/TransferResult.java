package com.lanretix.android.mamoru.preferences;

import serialization.SerialName;

/**
 * 転送結果
 */
public class TransferResult {
  /**
   * The field names in annotations are persisted keys and must stay stable.
   */
  @SerialName("successCount")   private int successCount = 0;
  @SerialName("failedCount")    private int failedCount = 0;
  @SerialName("totalCount")     private int totalCount = 0;

  @SerialName("progressMax")    private long progressMax = 0;
  @SerialName("progress")       private long progress = 0;
  @SerialName("successSize")    private long successSize = 0;
  @SerialName("totalSize")      private long totalSize = 0;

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
   * Needs a nonzero total, so an empty transfer never counts as complete. For example, 5/5 is
   * complete while 0/0 is not.
   */
  public boolean isComplete() {
    return 0 != totalCount && successCount >= totalCount;
  }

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
