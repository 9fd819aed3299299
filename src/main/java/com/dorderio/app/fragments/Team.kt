package com.dorderio.app.fragments

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.view.isVisible
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.Membership
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.isNetworkError
import com.dorderio.app.utilities.activeCompanyIdInt
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.app.fragments.create.TeamMembersAvatarLoader
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.toast
import com.dorderio.core.util.updateVisibility
import com.dorderio.core.util.yesButton
import com.dorderio.pdf.R
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * The members of the active workspace (Screen.TEAM, shown by TeamActivity): the first row invites
 * people by email, each member row can remove that member.
 */
class Team : HiltPaginatedRecyclerScreenFragment<Membership>() {
    override val screen = Screen.TEAM

    @Inject
    lateinit var userRepository: UserRepository

    /** The workspace whose members are listed. */
    val companyId: Long get() = activeCompanyIdInt

    /** The design shared with the team (argProject, from its team up), or null: each member row then has a share checkbox. */
    val project: Project? by lazy(LazyThreadSafetyMode.NONE) { arguments?.getString("argProject")?.let { Project.fromJson(it) } }

    /** The team permissions of [project] on the backend. */
    fun permissionsUrl(project: Project) = "brand/companies/${project.companyId ?: companyId}/designs/${project.designId()}/permissions"

    /** Shares [project] with [item]'s member; AddPermissionCallback takes the answer. */
    private fun addPermission(project: Project, holder: ViewHolder, item: Membership) {
        recyclerUiScope.launchSafely {
            val body = JSONObject().put("membership", item.id).put("permission", "edit")
            AddPermissionCallback(project, holder, this@Team, item)(repository.execute<JSONObject>(permissionsUrl(project), body.toRequestBody()))
        }
    }

    /** Stops sharing [project] with [item]'s member; RemovePermissionCallback takes the answer. */
    private fun removePermission(project: Project, holder: ViewHolder, item: Membership) {
        val existing = project.teamPermissions?.firstOrNull { it.membershipId == item.id }
        recyclerUiScope.launchSafely {
            RemovePermissionCallback(project, existing, holder, this@Team, item)(
                repository.execute<JSONObject>(permissionsUrl(project) + "/${existing?.id}", method = MethodType.DELETE))
        }
    }

    /** Every member of the last load. */
    private var members: List<Membership> = emptyList()

    fun allItems(): List<Membership> = members

    override val headerCount get() = 1

    override fun isPaginated() = false

    override fun getItemLayoutId(viewType: Int) = when (viewType) {
        HEADER_VIEW -> R.layout.item_team_add_users
        0 -> R.layout.item_team_member
        else -> super.getItemLayoutId(viewType)
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<Membership> = when (viewType) {
        HEADER_VIEW -> AddAndSearchUsersViewHolder(v)
        0 -> ViewHolder(v)
        else -> super.createViewHolder(v, viewType)
    }

    override fun fetchItems(refresh: Boolean) {
        startRefreshing()
        recyclerUiScope.launchSafely {
            val lastErrorStatus = Ref.ObjectRef<Int?>()
            val response = repository.execute<JSONArray>("brand/companies/$companyId/memberships")
            val array = response.data
            if (array == null)
                lastErrorStatus.element = response.status
            else {
                val mapper = WorkspaceUserMapper(companyId)
                members = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let { jo -> mapper(jo) } }
            }
            if (project != null && lastErrorStatus.element == null) loadPermissions(this@Team, lastErrorStatus)
            refreshFromNetworkFinish(lastErrorStatus, this@Team, Ref.ObjectRef())
        }
    }

    fun finishRefresh() = stopRefreshing()

    /** Loads the members anew after [delay] ms. */
    fun refreshList(delay: Long) = runDelayed(delay) { refresh() }

    /** The team changed: the opening screen is told so. */
    fun onListChanged() {
        activity?.setResult(Activity.RESULT_OK)
    }

    /** The adapter position of the item at [index]. */
    fun recyclerPosition(index: Int) = index + headerCount

    /** Removes [item] from the workspace. */
    fun removeMember(item: Membership) {
        recyclerUiScope.launchSafely {
            val response = repository.execute<JSONObject>("brand/companies/$companyId/memberships/${item.id}", method = MethodType.DELETE)
            when {
                response.isSuccessful -> {
                    members = members.filterNot(MembershipMatch(item))
                    setItems(items.filterNot(MembershipMatch(item)))
                    onListChanged()
                }
                isNetworkError(response.status) -> toast(R.string.please_check_your_connection)
                else -> RevokeSupportAction(this@Team, response)()
            }
        }
    }

    /** The first row: the emails to invite. */
    inner class AddAndSearchUsersViewHolder(v: View) : RecyclerViewHolder<Membership>(this, v, false) {
        val etEmail: EditText get() = itemView.findViewById(R.id.etEmail)
        val progress: View get() = itemView.findViewById(R.id.progress)

        init {
            itemView.findViewById<View>(R.id.bInvite).setOnClickListener {
                val emails = etEmail.text.split(',', ' ', ';', '\n').map { it.trim() }.filter { it.isNotEmpty() }
                if (emails.isNotEmpty()) {
                    progress.updateVisibility(View.VISIBLE)
                    recyclerUiScope.launchSafely { inviteMembers(companyId, JSONObject(), this@Team, emails, this@AddAndSearchUsersViewHolder) }
                }
            }
        }

        override fun bindItem(position: Int, item: Membership) { }
    }

    /** A member: picture, name, email and a button removing them. */
    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        fun listener() = recycler

        /** The members list this row belongs to. */
        val teamMembers: Team get() = this@Team

        /** Shares the design with this member (shown only with a [project]). */
        val checkBox: CheckBox get() = itemView.findViewById(R.id.cbShare)

        override fun bind(position: Int, item: Membership) {
            itemView.findViewById<TextView>(R.id.tvName).text = item.name_ ?: item.user_
            itemView.findViewById<TextView>(R.id.tvEmail).text = item.user_
            loadUriWithView(item.rawPicture, itemView.findViewById(R.id.ivAvatar), modification = { TeamMembersAvatarLoader(this@ViewHolder).loadAvatar(it) })
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isVisible = project != null
            project?.let { project ->
                checkBox.isChecked = project.teamPermissions?.any { it.membershipId == item.id } == true
                checkBox.setOnCheckedChangeListener { _, checked ->
                    if (checked) addPermission(project, this, item) else removePermission(project, this, item)
                }
            }
            itemView.findViewById<View>(R.id.bRemove).setOnClickListener {
                requireContext().alertCompat(R.string.remove_member_confirm) {
                    yesButton(TeamOnRemoveConfirmed(this@Team, item)::onRemoveConfirmed)
                    cancelButton()
                }.showSafely()
            }
        }
    }

    companion object {
        /** The view type of the first header row. */
        const val HEADER_VIEW = -4
    }
}
