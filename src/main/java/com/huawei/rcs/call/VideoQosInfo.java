/*
 * Holds per-call video quality figures on top of the audio ones inherited from AudioQosInfo.
 * Getters are public, while setters are protected, so only code in this package or subclasses fill
 * the values. Every field reads 0 until its setter is called.
 */
package com.huawei.rcs.call;

public class VideoQosInfo extends AudioQosInfo
{
    /**
     * Send and receive frame rates, exposed through the getSendFramRate and getRecvFramRate
     * accessors.
     */
    private int sendFrameRate;
    private int recvFrameRate;
    /**
     * Resolution is kept as separate width and height pairs for the received and sent video, each
     * with its own getter and setter.
     */
    private int recvResWidth;
    private int recvResHeight;
    private int sendResWidth;
    private int sendResHeight;
    /**
     * Count of packets lost on the network, exposed through getNetLostPktCounts.
     */
    private int netLostPktCounts;
    /**
     * Three redundancy rates for key, ref and noRef frames, each stored and returned as an int.
     */
    private int keyRedundanceRate;
    private int refRedundanceRate;
    private int noRefRedundanceRate;

    /**
     * The four scores are doubles, unlike the integer counters above, and are returned exactly as
     * set.
     */
    private double interactionScore;
    private double qualityScore;
    private double viewScore;
    private double vmosScore;

    public int getSendFramRate()
    {
        return sendFrameRate;
    }

    /**
     * Protected, so outside callers can read the frame rate but not change it.
     */
    protected void setSendFramRate(int sendFrameRate)
    {
        this.sendFrameRate = sendFrameRate;
    }

    public int getRecvFramRate()
    {
        return recvFrameRate;
    }

    protected void setRecvFramRate(int recvFrameRate)
    {
        this.recvFrameRate = recvFrameRate;
    }

    public int getSendResWidth()
    {
        return sendResWidth;
    }

    protected void setSendResWidth(int sendResWidth)
    {
        this.sendResWidth = sendResWidth;
    }

    public int getSendResHeight()
    {
        return sendResHeight;
    }

    protected void setSendResHeight(int sendResHeight)
    {
        this.sendResHeight = sendResHeight;
    }

    public int getRecvResWidth()
    {
        return recvResWidth;
    }

    protected void setRecvResWidth(int recvResWidth)
    {
        this.recvResWidth = recvResWidth;
    }

    public int getRecvResHeight()
    {
        return recvResHeight;
    }

    protected void setRecvResHeight(int recvResHeight)
    {
        this.recvResHeight = recvResHeight;
    }
    
    public int getKeyRedundanceRate() 
    {
        return keyRedundanceRate;
    }

    protected void setKeyRedundanceRate(int keyRedundanceRate) 
    {
        this.keyRedundanceRate = keyRedundanceRate;
    }

    public int getRefRedundanceRate() 
    {
        return refRedundanceRate;
    }

    protected void setRefRedundanceRate(int refRedundanceRate) 
    {
        this.refRedundanceRate = refRedundanceRate;
    }

    public int getNoRefRedundanceRate() 
    {
        return noRefRedundanceRate;
    }

    protected void setNoRefRedundanceRate(int noRefRedundanceRate) 
    {
        this.noRefRedundanceRate = noRefRedundanceRate;
    }


    public int getNetLostPktCounts() 
    {
        return netLostPktCounts;
    }

    protected void setNetLostPktCounts(int netLostPktCounts) 
    {
        this.netLostPktCounts = netLostPktCounts;
    }
    public double getQualityScore()
    {
        return qualityScore;
    }

    protected void setQualityScore(double qualityScore)
    {
        this.qualityScore = qualityScore;
    }

    public double getInteractionScore()
    {
        return interactionScore;
    }

    protected void setInteractionScore(double interactionScore)
    {
        this.interactionScore = interactionScore;
    }

    public double getViewScore()
    {
        return viewScore;
    }

    protected void setViewScore(double viewScore)
    {
        this.viewScore = viewScore;
    }

    public double getVmosScore()
    {
        return vmosScore;
    }

    protected void setVmosScore(double vmosScore)
    {
        this.vmosScore = vmosScore;
    }

}
