package com.belnonex.ct.jca.ejb;

import javax.ejb.Remote;

/**
 * Each test is a separate remote call with no arguments and no return value, so a caller learns
 * the outcome only by whether it throws. Numbering restarts at 001 in each group
 * (ConnectionValidation, ValidationResult, FailureOperation, FailureNotification). Only the suffix
 * after the number keeps names distinct, so a new test must not repeat a full existing name.
 */
@Remote
public interface ConnectionPoolRAEJBRemote {

	/* ---------  -------------------
	 * ValidateOnMatch = No
	 * PoolOnAnyFailure = No
	 * ConnectionStatus = All Good Connections
	 * -------------------------------------*/
	public void test001_ConnectionValidation_CnnValNo_OnAnyFailNo_EISNormal()
			throws Exception;
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = No
	 * PoolOnAnyFailure = No
	 * ConnectionStatus = All Bad Connection
	 * -------------------------------------*/
	public void test002_ConnectionValidation_CnnValNo_OnAnyFailNo_EISFailure()
			throws Exception;
	

	
	/* ---------  -------------------
	 * ValidateOnMatch = No
	 * PoolOnAnyFailure = Yes
	 * ConnectionStatus = All Good Connections
	 * -------------------------------------*/
	public void test003_ConnectionValidation_CnnValNo_OnAnyFailYes_EISNormal()
			throws Exception;
	
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = No
	 * PoolOnAnyFailure = Yes
	 * ConnectionStatus = All Bad Connection
	 * -------------------------------------*/
	public void test004_ConnectionValidation_CnnValNo_OnAnyFailYes_EISFailure()
			throws Exception;
	
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = No
	 * ConnectionStatus = All Good Connections
	 * -------------------------------------*/
	public void test005_ConnectionValidation_CnnValYes_OnAnyFailNo_EISNormal()
			throws Exception;
	
	
	
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = No
	 * ConnectionStatus = All Bad Connection
	 * -------------------------------------*/
	public void test006_ConnectionValidation_CnnValYes_OnAnyFailNo_EISFailure()
			throws Exception;
	
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = Yes
	 * ConnectionStatus = Atleast ONE valid Good Conection in the *Same* Pool
	 * Connection Re-Established in Max. ConnectionLifetime Time
	 * -------------------------------------*/
	public void test007_ConnectionValidation_ValidConnInPool_ConnReEstInMaxTime()
			throws Exception;
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = Yes
	 * ConnectionStatus = ZERO valid Good Conection in the *Same* Pool
	 * -------------------------------------*/
	public void test008_ConnectionValidation_NoValidConnInPool() 
			throws Exception;
	
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = Yes
	 * ConnectionStatus = ZERO valid Good Conection in the *Same* Pool
	 * Connection Re-Established is NOT in MaxPoolTime
	 * -------------------------------------*/
	public void test009_ConnectionValidation_NoValidConnInPool_ConnNotReEstInMaxTime() 
			throws Exception;
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = YES
	 * Case 01 ConnectionStatus = Atleast ONE valid Good Conection in the different Pool 
	 * but configured with the same EIS 
	 * Connection Re-Established in Max. ConnectionLifetime Time
	 * -------------------------------------*/
	public void test010_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnReEstInMaxTime() 
			throws Exception;
	

	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = YES
	 * Case 02 ConnectionStatus = Atleast ONE valid Good Conection in the DIFFERENT Pool 
	 * but configured with the same EIS 
	 * Connection Re-Established in is NOT in MaxPoolTime
	 * -------------------------------------*/
	public void test011_ConnectionValidation_CnnValYes_OnAnyFailYes_ValidConnInPool_ConnNotReEstInMaxTime()
			throws Exception;

	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = YES
	 * Case 03 ConnectionStatus = ZERO valid Good Conection in the DIFFERENT Pool 
	 * but configured with the same EIS 
	 * Connection Re-Established in Max. ConnectionLifetime Time
	 * -------------------------------------*/
	public void test012_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnReEstInMaxTime() 
			throws Exception;
	
	
	/* ---------  -------------------
	 * ValidateOnMatch = Yes
	 * PoolOnAnyFailure = YES
	 * Case 04 ConnectionStatus = ZERO valid Good Conection 
	 * Connection Re-Established is NOT in MaxPoolTime
	 * -------------------------------------*/
	public void test013_ConnectionValidation_CnnValYes_OnAnyFailYes_NoValidConnInPool_ConnNotReEstInMaxTime() 
			throws Exception;
	
	
	
	
	/**
	 * First ValidationResult case: the name marks it as run without a VMCF factory. Like every
	 * method here, it reports failure only by throwing.
	 */
	public void test001_ValidationResult_WithoutVMCFFactory()
			throws Exception ;
	
	
	
	/**
	 * The same condition as the WithoutVMCFFactory case above, with a connection fault already
	 * detected before the check. This mirrors how test007 and test008 of this group add the prior
	 * fault to test005 and test006.
	 */
	public void test002_ValidationResult_WithoutVMCFFactory_ConnFaultDetectedPrior()
			throws Exception ;
	

	
	
	/* ---------  -------------------
	 * Return null value from recource adapter
	 * -------------------------------------*/	
	public void test003_ValidationResult_ReturnNull()
			throws Exception ;
	
	
	
	/* ---------  -------------------
	 * Return an empty set from recource adapter
	 * -------------------------------------*/	
	public void test004_ValidationResult_ReturnEmptySet()
			throws Exception ;



	/* ---------  -------------------
	 * Return resourcem exception from recource adapter
	 * -------------------------------------*/	
	public void test005_ValidationResult_ReturnResourceException()
			throws Exception ;
	

	/* ---------  -------------------
	 * Return return a set size One of [1] from recource adapter
	 * -------------------------------------*/	
	public void test006_ValidationResult_ReturnSetSizeOne()
			throws Exception;
	

	
	
	/* ---------  -------------------
	 * Connection fault detected prior
	 *  and Return resourcem exception from recource adapter
	 * -------------------------------------*/	
	public void test007_ValidationResult_ConnFaultDetectedPrior_ReturnResourceException()
			throws Exception;
	
	
	
	/* ---------  -------------------
	 * Connection fault detected prior
	 *  and Return size one from recource adapter
	 * -------------------------------------*/	
	public void test008_ValidationResult_ConnFaultDetectedPrior_ReturnSetSizeOne()
			throws Exception ;

			
	
	
	/* ---------  -------------------
	 * ValidateOnAnyFailure = Yes
	 * New Connection request during ConnectinPool Close = NO
	 * -------------------------------------*/	
	public void test001_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseNo()
			throws Exception;



	/* ---------  -------------------
	 * ValidateOnAnyFailure = No
	 * New Connection request during ConnectinPool Close = YES
	 * -------------------------------------*/	
	public void test002_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes()
			throws Exception;
	

	
	
	
	/* ---------  -------------------
	 * ValidateOnAnyFailure = No
	 * -------------------------------------*/	
	public void test003_FailureOperation_OnAnyFailNo_SomeFailedConnInPool()
			throws Exception;
	
	
	/**
	 * Counterpart of test003 in this group, with PoolOnAnyFailure switched to Yes while only some
	 * pooled connections have failed. The pair isolates what that single setting changes.
	 */
	public void test004_FailureOperation_OnAnyFailYes_SomeFailedConnInPool()
			throws Exception;
	
	
	
	/**
	 * Extreme case of test003: every pooled connection has failed and PoolOnAnyFailure is No.
	 */
	public void test005_FailureOperation_OnAnyFailNo_AllFailedConnInPool()
			throws Exception;
	
	
	/**
	 * Combines the conditions of test002 and test005: a new connection is requested while the pool
	 * is closing and every pooled connection has failed. PoolOnAnyFailure is No.
	 */
	public void test006_FailureOperation_OnAnyFailNo_NewConnReqDuringCloseYes_AllFailedConnInPool()
			throws Exception;
	
	
	
	/**
	 * Counterpart of test002 with PoolOnAnyFailure set to Yes: a new connection request still
	 * arrives during pool close.
	 */
	public void test007_FailureOperation_OnAnyFailYes_NewConnReqDuringCloseYes()
			throws Exception;

	
	
	/* ---------  -------------------
	 * PoolOnAnyFailure = NO
	 * InvokeConnectionErrorOccured	= yes
	 * One Faulty Connection
	 * -------------------------------------*/
	public void test001_FailureNotification_OnAnyFailNo_OneFailedConnInPool()
			throws Exception;
	
	
	/* ---------  -------------------
	 * PoolOnAnyFailure = YES
	 * InvokeConnectionErrorOccured	= yes
	 * One Faulty Connection
	 * -------------------------------------*/
	public void test002_FailureNotification_OnAnyFailYes_OneFailedConnInPool()
			throws Exception;
	
	
	
	/* ---------  -------------------
	 * PoolOnAnyFailure = NO
	 * InvokeConnectionErrorOccured	= NO
	 * One Faulty Connection
	 * -------------------------------------*/
	public void test003_FailureNotification_OnAnyFailNo_OneFailedConnInPool_InvokeConnErrOccuredNo()
			throws Exception;
	

	/* ---------  -------------------
	 * PoolOnAnyFailure = YES
	 * InvokeConnectionErrorOccured	= NO
	 * One Faulty Connection
	 * -------------------------------------*/
	public void test004_FailureNotification_OnAnyFailYes_OneFailedConnInPool_InvokeConnErrOccuredNo()
			throws Exception;
	
	
	
	

}
