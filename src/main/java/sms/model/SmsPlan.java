/*
 * Plain holder for one SMS plan: its id, total and remaining counts, and start and expire times,
 * exposed as public fields with matching getters and setters. Setters store values as given, with
 * no check that the remaining count stays within the total or that expiry follows start.
 */
package sms.model;

public class SmsPlan {

    public String planId ;
    public int  maxCount; // 计划总数
    public int  remainingCount ;// 剩余套餐
    public long startTime; // 开始时间
    public long expireTime; // 结束时间

    public int getRemainingCount() {
        return remainingCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getPlanId() {
        return planId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getStartTime() {
        return startTime;
    }


    public void setRemainingCount(int remainingCount) {
        this.remainingCount = remainingCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
