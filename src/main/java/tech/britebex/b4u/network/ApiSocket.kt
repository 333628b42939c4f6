/*
 * Retrofit declaration of the backend calls, each returning an RxJava Observable of a response
 * model. Login gives a LoginPojo, tickets gives issues and reassign requests, track a list of
 * Issue, issue types and districts feed the issue form, and the write calls (create, extend,
 * reassign, otp, close) all answer with a MessagePojo. POSTs send their @Field values as a
 * form-encoded body; closeTicket sends is_project "0" unless told otherwise.
 */
package tech.britebex.b4u.network

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import tech.britebex.b4u.network.models.District
import tech.britebex.b4u.network.models.IssueType
import tech.britebex.b4u.network.models.LoginPojo
import tech.britebex.b4u.network.models.MessagePojo
import tech.britebex.b4u.network.models.TicketsPojo
import tech.britebex.b4u.network.models.TrackPojo

/**
 * Calls to the backend; getApiSocket adds the "Authorization" header with the stored token.
 */
interface ApiSocket {

    /**
     * Paths are relative, resolved against the Retrofit instance's base URL.
     */
    @FormUrlEncoded
    @POST("login")
    fun doLogin(@Field("username") username: String, @Field("password") password: String): Observable<LoginPojo>

    // Tickets and reassign requests of the signed-in staff
    @get:GET("tickets")
    val getTickets: Observable<TicketsPojo>

    /**
     * The search key travels as ticket_number.
     */
    @FormUrlEncoded
    @POST("track")
    fun trackTicketStatus(@Field("ticket_number") ticketNumber: String): Observable<TrackPojo>

    /**
     * IssueFragment zips this with getDistricts, so neither list is shown until both have loaded.
     */
    @GET("issue_types")
    fun getIssueTypes(): Observable<List<IssueType>>

    // Districts with their cities
    @GET("districts")
    fun getDistricts(): Observable<List<District>>

    @FormUrlEncoded
    @POST("issues")
    fun createIssue(@Field("issue_description") description: String?, @Field("issue_type") issueType: String?,
                    @Field("name") name: String?, @Field("phone_1") phone1: String?, @Field("phone_2") phone2: String?,
                    @Field("email") email: String?, @Field("address") address: String?, @Field("district") district: String?,
                    @Field("city") city: String?, @Field("landmark") landmark: String?, @Field("street") street: String?): Observable<MessagePojo>

    /**
     * Six non-null strings; ids and the due date travel as text, so callers must format them.
     */
    @FormUrlEncoded
    @POST("extend")
    fun extendDate(@Field("id") id: String, @Field("ticket_number") ticketNumber: String, @Field("client_name") clientName: String,
                   @Field("staff_id") staffId: String, @Field("reason") reason: String, @Field("due_date") dueDate: String): Observable<MessagePojo>

    /**
     * Same fields as extendDate apart from client_name.
     */
    @FormUrlEncoded
    @POST("reassign")
    fun reassign(@Field("id") id: String, @Field("ticket_number") ticketNumber: String, @Field("reason") reason: String,
                 @Field("staff_id") staffId: String, @Field("due_date") dueDate: String): Observable<MessagePojo>

    // Sends an OTP to the client's number
    @FormUrlEncoded
    @POST("otp")
    fun generateOtp(@Field("id") id: String, @Field("ticket_number") ticketNumber: String, @Field("contact_no") contactNo: String,
                    @Field("staff_id") staffId: String): Observable<MessagePojo>

    // A project ticket is closed without OTP, with isProject "1"
    @FormUrlEncoded
    @POST("close")
    fun closeTicket(@Field("id") id: String, @Field("otp") otp: String?, @Field("staff_id") staffId: String,
                    @Field("services") services: String, @Field("note") note: String, @Field("billed_amount") billedAmount: String,
                    @Field("purchase_invoice_date") purchaseInvoiceDate: String, @Field("is_project") isProject: String = "0"): Observable<MessagePojo>
}
