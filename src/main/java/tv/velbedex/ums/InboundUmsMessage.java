/*
 * Immutable and mutable value types that a message decoder produces, all nested in one marker
 * interface so that every class is implicitly public and static and needs no enclosing instance.
 * Rejects share the RejectBase supertype; payloads implement ModuleInfo and travel together in a
 * ModuleInfoUpdate map. Most classes only carry data and give value semantics through equals,
 * hashCode and toString built from every field. The classes with public non-final fields and no
 * constructor must be filled in by assignment before they are compared, hashed or printed, because
 * those methods dereference each field. Behaviour beyond that is confined to age checking, logo
 * position lookup and two small boolean accessors.
 */
package tv.velbedex.ums;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import app.optional.adapter.RuntimeMarker;
import app.optional.adapter.TypeMarker;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import tv.velbedex.shadow.hirondelle.date4j.DateTime;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.shadow.org.joda.time.LocalDate;
import tv.velbedex.shadow.org.joda.time.Years;

/**
 * Root type of every message kind; it declares no methods, so it serves only as a common type for
 * dispatch with instanceof or overloads.
 */
public abstract interface InboundUmsMessage
{
	/**
	 * Marker for rejects kept apart from the public Reject branch; because RejectModule bounds its
	 * type to Reject, an InternalReject such as ClusterReject cannot be wrapped by a RejectModule.
	 */
	public abstract interface InternalReject extends InboundUmsMessage.RejectBase {}

	/**
	 * Marker for rejects that can be carried by a RejectModule; every lock and error class below
	 * implements it except ClusterReject.
	 */
	public abstract interface Reject extends InboundUmsMessage.RejectBase {}

	/**
	 * Common parent of both reject branches, so code that handles any refusal can test a single
	 * type while still telling the two branches apart.
	 */
	public abstract interface RejectBase extends InboundUmsMessage {}

	/**
	 * Bridges the module and reject worlds: it can sit in a ModuleInfoUpdate map as a ModuleInfo
	 * and also hand out its AgeLock through RejectModule.getReject.
	 */
	@RuntimeMarker
	public final class AgeLockModule implements InboundUmsMessage.ModuleInfo, InboundUmsMessage.RejectModule<AgeLock>
	{
		/**
		 * Same instance is returned by getReject and compared in equals, so a null lock makes both
		 * equals and hashCode throw NullPointerException.
		 */
		public final AgeLock ageLock;

		public AgeLockModule(AgeLock ageLock)
		{
			this.ageLock = ageLock;
		}
		
		@Override
		public AgeLock getReject()
		{
			return ageLock;
		}

		/**
		 * Equality requires the exact same runtime class, not just a compatible type, which keeps
		 * equals symmetric; every class in this file follows the same pattern.
		 */
		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			AgeLockModule that = (AgeLockModule) other;
			return this.ageLock.equals(that.ageLock);
		}

		@Override
		public int hashCode()
		{
			return this.ageLock.hashCode();
		}

		@Override
		public String toString()
		{
			return "AgeLockModule{" +
					"ageLock=" + ageLock +
					'}';
		}
	}

	/**
	 * Reject carrying only a free-form error text; equality and hash depend on that text alone.
	 */
	@RuntimeMarker
	public final class PlayerSdkLock implements InboundUmsMessage.Reject
	{
		public final String errorMessage;

		public PlayerSdkLock(String errorMessage)
		{
			this.errorMessage = errorMessage;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			PlayerSdkLock that = (PlayerSdkLock) other;
			// A null errorMessage makes equals throw NullPointerException here, so the constructor
			// argument must be non-null for value semantics to work.
			return this.errorMessage.equals(that.errorMessage);
		}

		@Override
		public int hashCode()
		{
			return this.errorMessage.hashCode();
		}

		@Override
		public String toString()
		{
			return "PlayerSdkLock{" +
					"errorMessage='" + errorMessage + '\'' +
					'}';
		}
	}

	/**
	 * Three access styles held by ContentAccess; they parallel the three StreamAccess classes by
	 * name, but the shown code does not link a constant to a class.
	 */
	public enum AccessMode
	{
		APPEND, DIRECT, INSERT
	}

	/**
	 * Age restriction expressed either as a latest allowed birth date or as a minimum age in whole
	 * years; validate enforces that exactly one of the two is present.
	 */
	@TypeMarker
	public final class AgeLock implements InboundUmsMessage.Reject
	{
		/**
		 * Absent unless built from a LocalDate; when present it takes priority in validate and the
		 * current date is then ignored.
		 */
		private final Optional<LocalDate> maximumBirthDate;
		/**
		 * Absent unless built from Years; read with get() in validate, which relies on checkState
		 * having proved it present when maximumBirthDate is absent.
		 */
		private final Optional<Years> minimumAge;

		/**
		 * Sets only the birth-date limit; Optional.of rejects a null argument, so a null date
		 * fails here rather than later in validate.
		 */
		public AgeLock(LocalDate maximumBirthDate)
		{
			this(Optional.of(maximumBirthDate), Optional.<Years>absent());
		}

		/**
		 * Sets only the minimum-age limit; as above, a null Years fails immediately inside
		 * Optional.of.
		 */
		public AgeLock(Years minimumAge)
		{
			this(Optional.<LocalDate>absent(), Optional.of(minimumAge));
		}

		/**
		 * Accepts any combination, including both absent or both present; such a lock can be
		 * created, compared and printed, but validate throws IllegalStateException for it.
		 */
		public AgeLock(Optional<LocalDate> maximumBirthDate, Optional<Years> minimumAge)
		{
			this.maximumBirthDate = maximumBirthDate;
			this.minimumAge = minimumAge;
		}

		/**
		 * Returns true when the given birth date passes this lock; currentDate matters only in the
		 * minimum-age branch.
		 */
		public boolean validate(LocalDate birthDate, LocalDate currentDate)
		{
			// Runs first so that a lock with neither or both limits fails before any comparison
			// and never returns a misleading answer.
			checkState();
			// Birth-date branch: a viewer born on or before the stored date passes, so a birth
			// date equal to maximumBirthDate counts as allowed.
			if (maximumBirthDate.isPresent())
			{
				tv.velbedex.shadow.org.joda.time.ReadablePartial maximumDate = maximumBirthDate.get();
				// Guard kept from the general partial-comparison contract; it throws
				// IllegalArgumentException with the same text as the currentDate check.
				if (maximumDate == null)
				{
					throw new IllegalArgumentException("Partial cannot be null");
				}
				// compareTo on partials orders by field, so a result of zero or less means the
				// birth date is the same day or earlier.
				return birthDate.compareTo(maximumDate) <= 0;
			}
			// Only reached in the minimum-age branch, which is the one path that needs the current
			// date.
			if (currentDate == null)
			{
				throw new IllegalArgumentException("Partial cannot be null");
			}
			// Both conditions must hold: the birth date must lie strictly before today, and the
			// count of full years between them must not be below minimumAge. With minimumAge of
			// 18, a birth date one day short of 18 years ago gives yearsBetween of 17,
			// isLessThan(18) is true, and the check fails; one day later it gives 18 and passes. A
			// birth date equal to today fails on the first condition even when minimumAge is zero.
			return birthDate.compareTo(currentDate) < 0 &&
					!Years.yearsBetween(birthDate, currentDate).isLessThan(minimumAge.get());
		}

		// exactly one of the two limits must be set
		private void checkState()
		{
			// XOR is true only for one present and one absent; on failure the exception message is
			// this lock's toString, which shows both limits.
			Preconditions
					.checkState(maximumBirthDate.isPresent() ^ minimumAge.isPresent(), this);
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			AgeLock that = (AgeLock) other;
			// Compares both Optionals, so locks built through different constructors but holding
			// the same limits are equal.
			return this.maximumBirthDate.equals(that.maximumBirthDate) &&
					this.minimumAge.equals(that.minimumAge);
		}

		@Override
		public int hashCode()
		{
			// Standard 31-multiplier combination used across this file: for field hashes 2 and 5
			// the result is 31 * 2 + 5 = 67, and int overflow simply wraps.
			int result = this.maximumBirthDate.hashCode();
			result = 31 * result + this.minimumAge.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "AgeLock{" +
					"maximumBirthDate=" + maximumBirthDate +
					", minimumAge=" + minimumAge +
					'}';
		}
	}

	/**
	 * Marker for payloads stored in ModuleInfoUpdate.moduleInfo; it declares no methods.
	 */
	public interface ModuleInfo {}

	/**
	 * Carries a batch of module changes: modules switched off and the current payload for each
	 * module key.
	 */
	final class ModuleInfoUpdate implements InboundUmsMessage
	{
		/**
		 * Keys whose modules are turned off; nothing in this class stops a key appearing here and
		 * in moduleInfo at once.
		 */
		public final Set<ModuleInfoType<?>> disabled;
		/**
		 * Payload per module key; values are compared through each payload's own equals, so map
		 * equality is a deep value comparison.
		 */
		public final Map<ModuleInfoType<?>, ModuleInfo> moduleInfo;

		public ModuleInfoUpdate(Set<ModuleInfoType<?>> disabled, Map<ModuleInfoType<?>, ModuleInfo> moduleInfo)
		{
			this.disabled = disabled;
			this.moduleInfo = moduleInfo;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ModuleInfoUpdate that = (ModuleInfoUpdate) other;
			// Set and Map equality ignore insertion order, so two updates holding the same keys in
			// different order are equal.
			return this.disabled.equals(that.disabled) &&
					this.moduleInfo.equals(that.moduleInfo);
		}

		@Override
		public int hashCode()
		{
			int result = this.disabled.hashCode();
			result = 31 * result + this.moduleInfo.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "ModuleInfoUpdate{" +
					"disabled=" + disabled +
					", moduleInfo=" + moduleInfo +
					'}';
		}
	}

	/**
	 * Lets a module expose the reject it stands for; the bound keeps internal rejects out.
	 */
	public abstract interface RejectModule<T extends InboundUmsMessage.Reject>
	{
		/**
		 * Implementations return the wrapped reject; AgeLockModule returns its stored AgeLock
		 * unchanged.
		 */
		T getReject();
	}

	/**
	 * Chat and social stream options, filled by field assignment; every field starts null, so all
	 * four must be set before equals, hashCode or use.
	 */
	@TypeMarker
	public final class Chat
	{
		/**
		 * An absent Optional and a null field differ: absent compares and hashes fine, null throws
		 * in equals and hashCode.
		 */
		public Optional<Boolean> chatEnabled;
		public Optional<ChatSettings> chatSettings;
		public Optional<Boolean> socialStreamEnabled;
		public Optional<SocialStreamSettings> socialStreamSettings;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			Chat chat = (Chat) other;
			// Field-by-field comparison; the order only affects which null field throws first.
			return this.chatEnabled.equals(chat.chatEnabled) &&
					this.chatSettings.equals(chat.chatSettings) &&
					this.socialStreamEnabled.equals(chat.socialStreamEnabled) &&
					this.socialStreamSettings.equals(chat.socialStreamSettings);
		}

		@Override
		public int hashCode()
		{
			int result = this.chatEnabled.hashCode();
			result = 31 * result + this.chatSettings.hashCode();
			result = 31 * result + this.socialStreamEnabled.hashCode();
			result = 31 * result + this.socialStreamSettings.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			// The text starts with ChatModule rather than Chat, so log lines for this class and
			// for ChatModule share a prefix.
			return "ChatModule{" +
					"chatEnabled=" + chatEnabled +
					", chatSettings=" + chatSettings +
					", socialStreamEnabled=" + socialStreamEnabled +
					", socialStreamSettings=" + socialStreamSettings +
					'}';
		}
	}

	/**
	 * Wraps one Chat as a module payload; equality delegates entirely to the wrapped Chat.
	 */
	@TypeMarker
	public final class ChatModule implements InboundUmsMessage.ModuleInfo
	{
		public final Chat chat;

		public ChatModule(Chat chat)
		{
			this.chat = chat;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ChatModule that = (ChatModule) other;
			return this.chat.equals(that.chat);
		}

		@Override
		public int hashCode()
		{
			return this.chat.hashCode();
		}

		@Override
		public String toString()
		{
			return "ChatModule{" +
					"chat=" + chat +
					'}';
		}
	}

	/**
	 * Optional server and room name, assigned after construction like Chat.
	 */
	@TypeMarker
	public final class ChatSettings
	{
		public Optional<String> server;
		public Optional<String> roomName;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ChatSettings that = (ChatSettings) other;
			return this.server.equals(that.server) &&
					this.roomName.equals(that.roomName);
		}

		@Override
		public int hashCode()
		{
			int result = this.server.hashCode();
			result = 31 * result + this.roomName.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "ChatSettings{" +
					"server=" + server +
					", roomName=" + roomName +
					'}';
		}
	}

	/**
	 * Optional prefix and suffix, assigned after construction; both must be set, even if absent,
	 * before comparison.
	 */
	@TypeMarker
	public final class SocialStreamSettings
	{
		public Optional<String> prefix;
		public Optional<String> suffix;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			SocialStreamSettings that = (SocialStreamSettings) other;
			return this.prefix.equals(that.prefix) &&
					this.suffix.equals(that.suffix);
		}

		@Override
		public int hashCode()
		{
			int result = this.prefix.hashCode();
			result = 31 * result + this.suffix.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "SocialStreamSettings{" +
					"prefix=" + prefix +
					", suffix=" + suffix +
					'}';
		}
	}

	/**
	 * One logo entry, assigned field by field; align and margin are plain references, so they must
	 * be non-null for equals and hashCode.
	 */
	@TypeMarker
	public final class Logo
	{
		/**
		 * Compared by identity in equals, which is correct for enum constants.
		 */
		public Align align;

		/**
		 * Boxed, so equals uses Integer.equals; a null margin throws in both equals and hashCode.
		 */
		public Integer margin;
		public Optional<Boolean> mobile;
		public Optional<URI> url;
		public Optional<URI> clickUrl;

		/**
		 * True exactly when no custom url is set, so a logo with only a clickUrl still returns
		 * true.
		 */
		public boolean isVelbedexLogo()
		{
			return !url.isPresent();
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			Logo logo = (Logo) other;
			// Field order here differs from hashCode, which is harmless because both use the same
			// set of fields.
			return this.align == logo.align && this.clickUrl.equals(logo.clickUrl) && this.margin.equals(logo.margin) &&
					this.mobile.equals(logo.mobile) && this.url.equals(logo.url);
		}

		@Override
		public int hashCode()
		{
			int result = this.align.hashCode();
			result = 31 * result + this.margin.hashCode();
			result = 31 * result + this.mobile.hashCode();
			result = 31 * result + this.url.hashCode();
			result = 31 * result + this.clickUrl.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "Logo{" +
					"align=" + align +
					", margin=" + margin +
					", mobile=" + mobile +
					", url=" + url +
					", clickUrl=" + clickUrl +
					'}';
		}

		/**
		 * Cells of a three-by-three grid numbered row by row from 0 to 8; position 4 has no
		 * constant.
		 */
		public enum Align
		{
			TOP_LEFT(0),
			TOP_MIDDLE(1),
			TOP_RIGHT(2),
			MIDDLE_LEFT(3),
			/**
			 * Skips from 3 to 5, so the middle cell is not a valid alignment.
			 */
			MIDDLE_RIGHT(5),
			BOTTOM_LEFT(6),
			BOTTOM_MIDDLE(7),
			BOTTOM_RIGHT(8);

			public final int pos;

			Align(int pos)
			{
				this.pos = pos;
			}

			/**
			 * Maps a numeric grid position back to its constant by scanning all eight values.
			 */
			public static Optional<Align> valueForPosition(int pos)
			{
				// Linear scan over values(); with eight constants the cost is trivial and there is
				// no map to keep in sync.
				for (Align a : values())
				{
					if (a.pos == pos)
					{
						return Optional.of(a);
					}
				}
				// Reached for 4 and for any number outside 0 to 8, e.g. -1 or 9, so callers must
				// handle the absent case rather than expect an exception.
				return Optional.absent();
			}
		}
	}

	/**
	 * Payload holding the logos to show; equality depends on list order as well as content.
	 */
	@RuntimeMarker
	public final class LogoModule implements InboundUmsMessage.ModuleInfo
	{
		/**
		 * List.equals compares element by element in order, so the same logos in a different order
		 * make modules unequal.
		 */
		public final List<Logo> logos;

		public LogoModule(List<Logo> logos)
		{
			this.logos = logos;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			LogoModule that = (LogoModule) other;
			return this.logos.equals(that.logos);
		}

		@Override
		public int hashCode()
		{
			return this.logos.hashCode();
		}

		@Override
		public String toString()
		{
			return "LogoModule{" +
					"logos=" + logos +
					'}';
		}
	}

	/**
	 * Stream metadata where every field is an Optional and final; absent means the value was not
	 * supplied.
	 */
	@TypeMarker
	public final class Meta
	{
		public final Optional<Long> streamId;
		public final Optional<String> title;
		public final Optional<String> tagline;
		public final Optional<String> url;
		public final Optional<String> userName;
		public final Optional<Integer> mainCategoryId;
		public final Optional<String> mainCategoryName;
		public final Optional<Integer> subCategoryId;
		public final Optional<String> subCategoryName;
		public final Optional<String> pageUrl;
		public final Optional<String> countryCode;
		public final Optional<Boolean> adFree;
		public final Optional<Meta.RecordedInfo> recordedInfo;
		/**
		 * Time the stream went online as a Unix timestamp; the unit is not fixed by the shown
		 * code.
		 */
		public final Optional<Long> wentOnlineInUnixTs;

		/**
		 * Positional constructor with many arguments of identical types, such as several
		 * Optional<String>; swapping two of them still compiles, so call sites must keep this
		 * exact order.
		 */
		public Meta(Optional<Long> streamId, Optional<String> title, Optional<String> tagline, Optional<String> url,
				Optional<String> userName, Optional<Integer> mainCategoryId,
				Optional<String> mainCategoryName, Optional<Integer> subCategoryId,
				Optional<String> subCategoryName, Optional<String> pageUrl,
				Optional<String> countryCode, Optional<Boolean> adFree,
				Optional<Meta.RecordedInfo> recordedInfo, Optional<Long> wentOnlineInUnixTs)
		{
			this.streamId = streamId;
			this.title = title;
			this.tagline = tagline;
			this.url = url;
			this.userName = userName;
			this.mainCategoryId = mainCategoryId;
			this.mainCategoryName = mainCategoryName;
			this.subCategoryId = subCategoryId;
			this.subCategoryName = subCategoryName;
			this.pageUrl = pageUrl;
			this.countryCode = countryCode;
			this.adFree = adFree;
			this.recordedInfo = recordedInfo;
			this.wentOnlineInUnixTs = wentOnlineInUnixTs;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			Meta meta = (Meta) other;
			// Compares all fourteen fields; the order differs from the constructor but covers the
			// same set.
			return this.adFree.equals(meta.adFree) &&
					this.countryCode.equals(meta.countryCode) &&
					this.mainCategoryId.equals(meta.mainCategoryId) &&
					this.mainCategoryName.equals(meta.mainCategoryName) &&
					this.pageUrl.equals(meta.pageUrl) &&
					this.recordedInfo.equals(meta.recordedInfo) &&
					this.streamId.equals(meta.streamId) &&
					this.subCategoryId.equals(meta.subCategoryId) &&
					this.subCategoryName.equals(meta.subCategoryName) &&
					this.tagline.equals(meta.tagline) &&
					this.title.equals(meta.title) &&
					this.url.equals(meta.url) &&
					this.userName.equals(meta.userName) &&
					this.wentOnlineInUnixTs.equals(meta.wentOnlineInUnixTs);
		}

		@Override
		public int hashCode()
		{
			// Folds the fourteen field hashes in declaration order using the 31-multiplier scheme.
			int result = this.streamId.hashCode();
			result = 31 * result + this.title.hashCode();
			result = 31 * result + this.tagline.hashCode();
			result = 31 * result + this.url.hashCode();
			result = 31 * result + this.userName.hashCode();
			result = 31 * result + this.mainCategoryId.hashCode();
			result = 31 * result + this.mainCategoryName.hashCode();
			result = 31 * result + this.subCategoryId.hashCode();
			result = 31 * result + this.subCategoryName.hashCode();
			result = 31 * result + this.pageUrl.hashCode();
			result = 31 * result + this.countryCode.hashCode();
			result = 31 * result + this.adFree.hashCode();
			result = 31 * result + this.recordedInfo.hashCode();
			result = 31 * result + this.wentOnlineInUnixTs.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "Meta{" +
					"streamId=" + streamId +
					", title=" + title +
					", tagline=" + tagline +
					", url=" + url +
					", userName=" + userName +
					", mainCategoryId=" + mainCategoryId +
					", mainCategoryName=" + mainCategoryName +
					", subCategoryId=" + subCategoryId +
					", subCategoryName=" + subCategoryName +
					", pageUrl=" + pageUrl +
					", countryCode=" + countryCode +
					", adFree=" + adFree +
					", recordedInfo=" + recordedInfo +
					", wentOnlineInUnixTs=" + wentOnlineInUnixTs +
					'}';
		}

		/**
		 * Declared static explicitly because it is nested in a class, not directly in the
		 * interface, so it needs no Meta instance.
		 */
		@TypeMarker
		public static final class RecordedInfo
		{
			/**
			 * Nullable public fields filled after construction; all six must be non-null before
			 * equals or hashCode, which dereference each one.
			 */
			public DateTime date;
			public DateTime originalDate;
			/**
			 * Boxed timestamps kept alongside the DateTime values; the shown code does not check
			 * that the two forms agree.
			 */
			public Long dateUtcTs;
			public Long originalDateUtcTs;
			/**
			 * Length of the recording as a duration, compared with Duration.equals, which is
			 * exact.
			 */
			public Duration videoLength;
			public Long fileSize;

			@Override
			public boolean equals(@Nullable Object other)
			{
				if (this == other) return true;
				if (other == null || this.getClass() != other.getClass()) return false;
				Meta.RecordedInfo that = (Meta.RecordedInfo) other;
				return this.date.equals(that.date) &&
						this.originalDate.equals(that.originalDate) &&
						this.dateUtcTs.equals(that.dateUtcTs) &&
						this.originalDateUtcTs.equals(that.originalDateUtcTs) &&
						this.videoLength.equals(that.videoLength) &&
						this.fileSize.equals(that.fileSize);
			}

			@Override
			public int hashCode()
			{
				int result = this.date.hashCode();
				result = 31 * result + this.originalDate.hashCode();
				result = 31 * result + this.dateUtcTs.hashCode();
				result = 31 * result + this.originalDateUtcTs.hashCode();
				result = 31 * result + this.videoLength.hashCode();
				result = 31 * result + this.fileSize.hashCode();
				return result;
			}

			@Override
			public String toString()
			{
				return "RecordedInfo{" +
						"date=" + date +
						", originalDate=" + originalDate +
						", dateUtcTs=" + dateUtcTs +
						", originalDateUtcTs=" + originalDateUtcTs +
						", videoLength=" + videoLength +
						", fileSize=" + fileSize +
						'}';
			}
		}
	}

	/**
	 * Wraps one Meta as a module payload so it can be keyed in ModuleInfoUpdate.
	 */
	@RuntimeMarker
	public final class MetaModule implements InboundUmsMessage.ModuleInfo
	{
		public final Meta meta;

		public MetaModule(Meta meta)
		{
			this.meta = meta;
		}

		@Override
		public boolean equals(@Nullable Object o)
		{
			if (this == o) return true;
			if (o == null || this.getClass() != o.getClass()) return false;

			MetaModule that = (MetaModule) o;

			// Written as an early return but equivalent to returning meta.equals(that.meta).
			if (!meta.equals(that.meta)) return false;

			return true;
		}

		@Override
		public int hashCode()
		{
			return meta.hashCode();
		}

		@Override
		public String toString()
		{
			return "MetaModule{" +
					"meta=" + meta +
					'}';
		}
	}

	/**
	 * Reject carrying an error text; value semantics rest on that text alone.
	 */
	@RuntimeMarker
	public final class MulticastProxyReject implements InboundUmsMessage.Reject
	{
		public final String errorMessage;

		public MulticastProxyReject(String errorMessage)
		{
			this.errorMessage = errorMessage;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			MulticastProxyReject that = (MulticastProxyReject) other;
			return this.errorMessage.equals(that.errorMessage);
		}

		@Override
		public int hashCode()
		{
			return this.errorMessage.hashCode();
		}

		@Override
		public String toString()
		{
			return "MulticastProxyReject{" +
					"errorMessage='" + errorMessage + '\'' +
					'}';
		}
	}

	/**
	 * Access entry that holds only a path; equality compares the path string.
	 */
	@RuntimeMarker
	public final class StreamAccessInsert implements InboundUmsMessage.StreamAccess
	{
		public final String path;

		public StreamAccessInsert(String path)
		{
			this.path = path;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			StreamAccessInsert that = (StreamAccessInsert) other;
			return this.path.equals(that.path);
		}

		@Override
		public int hashCode()
		{
			return this.path.hashCode();
		}

		@Override
		public String toString()
		{
			return "StreamAccessInsert{" +
					"path='" + path + '\'' +
					'}';
		}
	}

	/**
	 * Access entry pairing a provider name with a url; both must be non-null for equals and
	 * hashCode.
	 */
	@RuntimeMarker
	public final class StreamAccessDirect implements InboundUmsMessage.StreamAccess
	{
		public final String provider;
		public final String url;

		public StreamAccessDirect(String provider, String url)
		{
			this.provider = provider;
			this.url = url;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			StreamAccessDirect that = (StreamAccessDirect) other;
			return this.provider.equals(that.provider) &&
					this.url.equals(that.url);
		}

		@Override
		public int hashCode()
		{
			// For a provider hash of 3 and a url hash of 4 this gives 31 * 3 + 4 = 97; swapping
			// the two values gives 127, so field order matters.
			int result = this.provider.hashCode();
			result = 31 * result + this.url.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "StreamAccessDirect{" +
					"provider='" + provider + '\'' +
					", url='" + url + '\'' +
					'}';
		}
	}

	/**
	 * Access entry pairing a parameter name with a url, with the same null requirements as the
	 * direct variant.
	 */
	@RuntimeMarker
	public final class StreamAccessAppend implements InboundUmsMessage.StreamAccess
	{
		public final String parameter;
		public final String url;

		public StreamAccessAppend(String parameter, String url)
		{
			this.parameter = parameter;
			this.url = url;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			StreamAccessAppend that = (StreamAccessAppend) other;
			return this.parameter.equals(that.parameter) &&
					this.url.equals(that.url);
		}

		@Override
		public int hashCode()
		{
			int result = this.parameter.hashCode();
			result = 31 * result + this.url.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "StreamAccessAppend{" +
					"parameter='" + parameter + '\'' +
					", url='" + url + '\'' +
					'}';
		}
	}

	/**
	 * Marker shared by the three access entry classes so they can sit in one list.
	 */
	public abstract interface StreamAccess {}

	/**
	 * Groups the access entries for one format with the mode that applies to them.
	 */
	@RuntimeMarker
	public final class ContentAccess
	{
		/**
		 * Element type is the StreamAccess marker, so the list may mix the three entry classes.
		 */
		public final List<InboundUmsMessage.StreamAccess> accessList;
		public final AccessMode accessMode;

		public ContentAccess(List<InboundUmsMessage.StreamAccess> accessList, AccessMode accessMode)
		{
			this.accessList = accessList;
			this.accessMode = accessMode;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ContentAccess that = (ContentAccess) other;
			// Lists must match element by element in order, and the modes must be the same
			// constant.
			return this.accessList.equals(that.accessList) &&
					this.accessMode == that.accessMode;
		}

		@Override
		public int hashCode()
		{
			int result = this.accessList.hashCode();
			result = 31 * result + this.accessMode.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "ContentAccess{" +
					"accessList=" + accessList +
					", accessMode=" + accessMode +
					'}';
		}
	}

	/**
	 * Describes one stream format only through its content access.
	 */
	@RuntimeMarker
	public final class SimpleStreamFormat
	{
		public final ContentAccess contentAccess;

		public SimpleStreamFormat(ContentAccess contentAccess)
		{
			this.contentAccess = contentAccess;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			SimpleStreamFormat that = (SimpleStreamFormat) other;
			return this.contentAccess.equals(that.contentAccess);
		}

		@Override
		public int hashCode()
		{
			return this.contentAccess.hashCode();
		}

		@Override
		public String toString()
		{
			return "SimpleStreamFormat{" +
					"contentAccess=" + contentAccess +
					'}';
		}
	}

	/**
	 * Top-level stream description, filled by field assignment; all four fields must be set before
	 * comparison, hashing or isOnline.
	 */
	@RuntimeMarker
	public final class StreamOutline
	{
		/**
		 * Boxed Boolean; StreamModule.isOnline unboxes it, so a null here throws
		 * NullPointerException there.
		 */
		public Boolean contentAvailable;
		public Long sourceMedia;
		public InboundUmsMessage.StreamFormatHolder streamFormats;
		public Integer version;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			StreamOutline that = (StreamOutline) other;
			return this.contentAvailable.equals(that.contentAvailable) &&
					this.sourceMedia.equals(that.sourceMedia) &&
					this.streamFormats.equals(that.streamFormats) &&
					this.version.equals(that.version);
		}

		@Override
		public int hashCode()
		{
			int result = this.contentAvailable.hashCode();
			result = 31 * result + this.sourceMedia.hashCode();
			result = 31 * result + this.streamFormats.hashCode();
			result = 31 * result + this.version.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "StreamOutline{" +
					"contentAvailable=" + contentAvailable +
					", sourceMedia=" + sourceMedia +
					", streamFormats=" + streamFormats +
					", version=" + version +
					'}';
		}
	}

	/**
	 * Wraps a StreamOutline as a module payload.
	 */
	@RuntimeMarker
	public final class StreamModule implements InboundUmsMessage.ModuleInfo
	{
		public final StreamOutline streamOutline;

		public StreamModule(StreamOutline streamOutline)
		{
			this.streamOutline = streamOutline;
		}

		/**
		 * Unboxes contentAvailable, so it needs both a non-null outline and a non-null flag.
		 */
		public boolean isOnline()
		{
			return this.streamOutline.contentAvailable;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			StreamModule that = (StreamModule) other;
			return this.streamOutline.equals(that.streamOutline);
		}

		@Override
		public int hashCode()
		{
			return this.streamOutline.hashCode();
		}

		@Override
		public String toString()
		{
			return "StreamModule{" +
					"streamOutline=" + streamOutline +
					'}';
		}
	}

	/**
	 * Optional slots for each known format; an absent slot means that format is not offered.
	 */
	@TypeMarker
	public final class StreamFormatHolder
	{
		public Optional<InboundUmsMessage.SimpleStreamFormat> hlsImproved;
		public Optional<InboundUmsMessage.SimpleStreamFormat> hlsRfc;
		public Optional<InboundUmsMessage.SimpleStreamFormat> mp4;
		/**
		 * Typed as Object rather than SimpleStreamFormat, so its equality is whatever the held
		 * object's equals does.
		 */
		public Optional<Object> mp4Segmented;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			StreamFormatHolder that = (StreamFormatHolder) other;
			return this.hlsImproved.equals(that.hlsImproved) &&
					this.hlsRfc.equals(that.hlsRfc) &&
					this.mp4.equals(that.mp4) &&
					this.mp4Segmented.equals(that.mp4Segmented);
		}

		@Override
		public int hashCode()
		{
			int result = this.hlsImproved.hashCode();
			result = 31 * result + this.hlsRfc.hashCode();
			result = 31 * result + this.mp4.hashCode();
			result = 31 * result + this.mp4Segmented.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "StreamFormatHolder{" +
					"hlsImproved=" + hlsImproved +
					", hlsRfc=" + hlsRfc +
					", mp4=" + mp4 +
					", mp4Segmented=" + mp4Segmented +
					'}';
		}
	}

	/**
	 * Payload with a single viewer count; a null count breaks equals and hashCode.
	 */
	@RuntimeMarker
	public final class ViewersModule implements InboundUmsMessage.ModuleInfo
	{
		public final Long count;

		public ViewersModule(Long count)
		{
			this.count = count;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ViewersModule that = (ViewersModule) other;
			return this.count.equals(that.count);
		}

		@Override
		public int hashCode()
		{
			return this.count.hashCode();
		}

		@Override
		public String toString()
		{
			return "ViewersModule{" +
					"count=" + count +
					'}';
		}
	}

	/**
	 * Same shape as ViewersModule but a distinct class, so the two are never equal even with the
	 * same count.
	 */
	@RuntimeMarker
	public final class AllViewersModule implements InboundUmsMessage.ModuleInfo
	{
		public final Long count;

		public AllViewersModule(Long count)
		{
			this.count = count;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			AllViewersModule that = (AllViewersModule) other;
			return this.count.equals(that.count);
		}

		@Override
		public int hashCode()
		{
			return this.count.hashCode();
		}

		@Override
		public String toString()
		{
			return "AllViewersModule{" +
					"count=" + count +
					'}';
		}
	}

	/**
	 * Fieldless message; all instances behave as one value.
	 */
	@RuntimeMarker
	@Deprecated
	public final class Accept implements InboundUmsMessage
	{
		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			// With no fields, matching classes alone make two instances equal.
			return true;
		}

		@Override
		public String toString()
		{
			// Built from the simple class name, giving the text Accept{}.
			return this.getClass().getSimpleName() + "{}";
		}

		@Override
		public int hashCode()
		{
			// A constant hash is consistent with equals because all instances are equal.
			return 0;
		}
	}

	/**
	 * Reject that records only whether the password was generated.
	 */
	@RuntimeMarker
	public final class PasswordLock implements InboundUmsMessage.Reject
	{
		public final Boolean generatedPassword;

		public PasswordLock(Boolean generatedPassword)
		{
			this.generatedPassword = generatedPassword;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			PasswordLock that = (PasswordLock) other;
			return this.generatedPassword.equals(that.generatedPassword);
		}

		@Override
		public int hashCode()
		{
			return this.generatedPassword.hashCode();
		}

		@Override
		public String toString()
		{
			return "PasswordLock{" +
					"generatedPassword=" + generatedPassword +
					'}';
		}
	}

	/**
	 * Reject identified by a message token.
	 */
	@RuntimeMarker
	public final class Nonexistent implements InboundUmsMessage.Reject
	{
		public final String messageToken;

		public Nonexistent(String messageToken)
		{
			this.messageToken = messageToken;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			Nonexistent that = (Nonexistent) other;
			return this.messageToken.equals(that.messageToken);
		}

		@Override
		public int hashCode()
		{
			return this.messageToken.hashCode();
		}

		@Override
		public String toString()
		{
			return "Nonexistent{" +
					"messageToken='" + messageToken + '\'' +
					'}';
		}
	}

	/**
	 * Reject with a token and url assigned after construction; both must be set before equals or
	 * hashCode.
	 */
	@RuntimeMarker
	public final class HashLock implements InboundUmsMessage.Reject
	{
		public String messageToken;
		public String url;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			HashLock hashLock = (HashLock) other;
			return this.messageToken.equals(hashLock.messageToken) &&
					this.url.equals(hashLock.url);
		}

		@Override
		public int hashCode()
		{
			int result = this.messageToken.hashCode();
			result = 31 * result + this.url.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "HashLock{" +
					"messageToken='" + messageToken + '\'' +
					", url='" + url + '\'' +
					'}';
		}
	}

	/**
	 * Reject with a token, country code and limit, all assigned after construction and all
	 * required for equals and hashCode.
	 */
	@RuntimeMarker
	public final class GeoLock implements InboundUmsMessage.Reject
	{
		public String messageToken;
		public String countryCode;
		/**
		 * Boxed, so it is compared with Integer.equals and must not be null.
		 */
		public Integer limit;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			GeoLock geoLock = (GeoLock) other;
			return this.messageToken.equals(geoLock.messageToken) &&
					this.countryCode.equals(geoLock.countryCode) &&
					this.limit.equals(geoLock.limit);
		}

		@Override
		public int hashCode()
		{
			int result = this.messageToken.hashCode();
			result = 31 * result + this.countryCode.hashCode();
			result = 31 * result + this.limit.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "GeoLock{" +
					"messageToken='" + messageToken + '\'' +
					", countryCode='" + countryCode + '\'' +
					", limit=" + limit +
					'}';
		}
	}

	/**
	 * Reject identified by a message token, final and set once in the constructor.
	 */
	@RuntimeMarker
	public final class ReferrerLock implements InboundUmsMessage.Reject
	{
		public final String messageToken;

		public ReferrerLock(String messageToken)
		{
			this.messageToken = messageToken;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ReferrerLock that = (ReferrerLock) other;
			return this.messageToken.equals(that.messageToken);
		}

		@Override
		public int hashCode()
		{
			return this.messageToken.hashCode();
		}

		@Override
		public String toString()
		{
			return "ReferrerLock{" +
					"messageToken='" + messageToken + '\'' +
					'}';
		}
	}

	/**
	 * Reject with a token and a message assigned after construction.
	 */
	@RuntimeMarker
	public final class ViewerHourLimitLock implements InboundUmsMessage.Reject
	{
		public String messageToken;
		public String message;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ViewerHourLimitLock that = (ViewerHourLimitLock) other;
			return this.messageToken.equals(that.messageToken) &&
					this.message.equals(that.message);
		}

		@Override
		public int hashCode()
		{
			int result = this.messageToken.hashCode();
			result = 31 * result + this.message.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "ViewerHourLimitLock{" +
					"messageToken='" + messageToken + '\'' +
					", message='" + message + '\'' +
					'}';
		}
	}

	/**
	 * Reject carrying an error text.
	 */
	@RuntimeMarker
	public final class InvalidApplicationReject implements InboundUmsMessage.Reject
	{
		public final String errorMessage;

		public InvalidApplicationReject(String errorMessage)
		{
			this.errorMessage = errorMessage;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			InvalidApplicationReject that = (InvalidApplicationReject) other;
			return this.errorMessage.equals(that.errorMessage);
		}

		@Override
		public int hashCode()
		{
			return this.errorMessage.hashCode();
		}

		@Override
		public String toString()
		{
			return "InvalidApplicationReject{" +
					"errorMessage='" + errorMessage + '\'' +
					'}';
		}
	}

	/**
	 * Fallback reject that keeps a reason and raw JSON, so an unrecognised reject can still be
	 * represented and logged.
	 */
	@RuntimeMarker
	public final class UnknownReject implements InboundUmsMessage.Reject
	{
		private final String reason;
		/**
		 * Gson JsonElement equality compares tree content, so two rejects with equal JSON values
		 * are equal.
		 */
		private final tv.velbedex.shadow.com.google.gson.JsonElement info;

		public UnknownReject(String reason, tv.velbedex.shadow.com.google.gson.JsonElement info)
		{
			this.reason = reason;
			this.info = info;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			UnknownReject that = (UnknownReject) other;
			// Compares info before reason while hashCode uses the reverse order; the result is the
			// same because both cover the same two fields.
			return this.info.equals(that.info) &&
					this.reason.equals(that.reason);
		}

		@Override
		public int hashCode()
		{
			int result = this.reason.hashCode();
			result = 31 * result + this.info.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "UnknownReject{" +
					"reason='" + reason + '\'' +
					", info=" + info +
					'}';
		}
	}

	/**
	 * Message holding one timestamp; equality compares the boxed value.
	 */
	@RuntimeMarker
	public final class Ping implements InboundUmsMessage
	{
		public final Long timestamp;

		public Ping(Long timestamp)
		{
			this.timestamp = timestamp;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			Ping ping = (Ping) other;
			return this.timestamp.equals(ping.timestamp);
		}

		@Override
		public int hashCode()
		{
			return this.timestamp.hashCode();
		}

		@Override
		public String toString()
		{
			return "Ping{" +
					"timestamp=" + timestamp +
					'}';
		}
	}

	/**
	 * Payload with a broadcast start time as a Unix timestamp; the unit is not fixed by the shown
	 * code.
	 */
	@RuntimeMarker
	public final class BroadcastStartTimeModule implements ModuleInfo
	{
		public final Long broadcastStartedAtUnixTs;

		public BroadcastStartTimeModule(Long broadcastStartedAtUnixTs)
		{
			this.broadcastStartedAtUnixTs = broadcastStartedAtUnixTs;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			BroadcastStartTimeModule that = (BroadcastStartTimeModule) other;
			return this.broadcastStartedAtUnixTs.equals(that.broadcastStartedAtUnixTs);
		}

		@Override
		public int hashCode()
		{
			return this.broadcastStartedAtUnixTs.hashCode();
		}

		@Override
		public String toString()
		{
			return "BroadcastStartTimeModule{" +
					"broadcastStartedAtUnixTs=" + broadcastStartedAtUnixTs +
					'}';
		}
	}

	/**
	 * The only InternalReject shown; its name and host are assigned after construction and must be
	 * set before comparison.
	 */
	@RuntimeMarker
	public final class ClusterReject implements InternalReject
	{
		public String name;
		public String host;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			ClusterReject that = (ClusterReject) other;
			return this.host.equals(that.host) &&
					this.name.equals(that.name);
		}

		@Override
		public int hashCode()
		{
			int result = this.name.hashCode();
			result = 31 * result + this.host.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "ClusterReject{" +
					"name='" + name + '\'' +
					", host='" + host + '\'' +
					'}';
		}
	}

	/**
	 * Leaf of the CDN tree: one host and path pair.
	 */
	@RuntimeMarker
	public final class CdnServer
	{
		public String host;
		public String path;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			CdnServer cdnServer = (CdnServer) other;
			return this.host.equals(cdnServer.host) &&
					this.path.equals(cdnServer.path);
		}

		@Override
		public int hashCode()
		{
			int result = this.host.hashCode();
			result = 31 * result + this.path.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "CdnServer{" +
					"host='" + host + '\'' +
					", path='" + path + '\'' +
					'}';
		}
	}

	/**
	 * Group of servers for one optional location, plus a fallback flag.
	 */
	@TypeMarker
	public final class CdnLocation
	{
		public Boolean cdnFallbackEnabled;
		public Optional<String> location;
		/**
		 * Order-sensitive list, so the same servers in a different order make two locations
		 * unequal.
		 */
		public List<CdnServer> cdnServers;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			CdnLocation that = (CdnLocation) other;
			return this.cdnFallbackEnabled.equals(that.cdnFallbackEnabled) &&
					this.location.equals(that.location) &&
					this.cdnServers.equals(that.cdnServers);
		}

		@Override
		public int hashCode()
		{
			int result = this.cdnFallbackEnabled.hashCode();
			result = 31 * result + this.location.hashCode();
			result = 31 * result + this.cdnServers.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "CdnLocation{" +
					"cdnFallbackEnabled=" + cdnFallbackEnabled +
					", location=" + location +
					", cdnServers=" + cdnServers +
					'}';
		}
	}

	/**
	 * Named provider with its locations; useBestServer is boxed and must be non-null for equals
	 * and hashCode.
	 */
	@RuntimeMarker
	public final class CdnProvider
	{
		public String name;
		public Boolean useBestServer;
		public List<CdnLocation> cdnLocations;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			CdnProvider cdnProvider = (CdnProvider) other;
			return this.name.equals(cdnProvider.name) &&
					this.useBestServer.equals(cdnProvider.useBestServer) &&
					this.cdnLocations.equals(cdnProvider.cdnLocations);
		}

		@Override
		public int hashCode()
		{
			int result = this.name.hashCode();
			result = 31 * result + this.useBestServer.hashCode();
			result = 31 * result + this.cdnLocations.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "CdnProvider{" +
					"name='" + name + '\'' +
					", useBestServer=" + useBestServer +
					", cdnLocations=" + cdnLocations +
					'}';
		}
	}

	/**
	 * Root of the CDN tree, which goes from config to providers to locations to servers; equality
	 * and hashing recurse through every level.
	 */
	@RuntimeMarker
	public final class CdnConfig
	{
		public String protocol;
		public List<CdnProvider> cdnProviders;

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			CdnConfig cdnConfig = (CdnConfig) other;
			return this.protocol.equals(cdnConfig.protocol) &&
					this.cdnProviders.equals(cdnConfig.cdnProviders);
		}

		@Override
		public int hashCode()
		{
			int result = this.protocol.hashCode();
			result = 31 * result + this.cdnProviders.hashCode();
			return result;
		}

		@Override
		public String toString()
		{
			return "CdnConfig{" +
					"protocol='" + protocol + '\'' +
					", cdnProviders=" + cdnProviders +
					'}';
		}
	}

	/**
	 * Wraps a CdnConfig as a module payload; equality delegates to the whole config tree.
	 */
	@RuntimeMarker
	public final class CdnConfigModule implements ModuleInfo
	{
		public final CdnConfig cdnConfig;

		public CdnConfigModule(CdnConfig cdnConfig)
		{
			this.cdnConfig = cdnConfig;
		}

		@Override
		public boolean equals(@Nullable Object other)
		{
			if (this == other) return true;
			if (other == null || this.getClass() != other.getClass()) return false;
			CdnConfigModule that = (CdnConfigModule) other;
			return this.cdnConfig.equals(that.cdnConfig);
		}

		@Override
		public int hashCode()
		{
			return this.cdnConfig.hashCode();
		}

		@Override
		public String toString()
		{
			return "CdnConfigModule{" +
					"cdnConfig=" + cdnConfig +
					'}';
		}
	}
}
